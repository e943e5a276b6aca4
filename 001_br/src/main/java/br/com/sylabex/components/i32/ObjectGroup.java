/*
 * Pairs one object type with a list of objects of that type.
 */
package br.com.sylabex.components.i32;

import java.util.ArrayList;

public class ObjectGroup
{
	I32.ObjectType Type;
	ArrayList<RainierObject> Group=new ArrayList<RainierObject>();
	
	public ObjectGroup(I32.ObjectType Type)
	{	this.Type=Type;
	}
}
