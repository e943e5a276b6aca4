/*
 * Holds a string identifier together with a usage count that Reference and Release move up and
 * down by one.
 */
package br.com.sylabex.components.i32;

public class Luid
{	String luid="";
	long usagecount=0L;
	public Luid(String luid)	{	this.luid=luid;}
	public void Reference()		{	usagecount++;}
	public void Release()		{	usagecount--;}
	public String getLuid()		{	return luid;}
	public void setLuid(String luid)
	{
		this.luid = luid;
	}
}
