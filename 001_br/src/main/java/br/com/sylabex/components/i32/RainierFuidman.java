/*
 * Tracks the id table bound for an image layer and the luid strings it depends on.
 */
package br.com.sylabex.components.i32;

import java.util.ArrayList;

public class RainierFuidman
{	protected RainierImageLayer image;
	protected GUid Fuidtable;
	protected int Fuidbase;
	protected ArrayList<Luid> LuidDepends = new ArrayList<Luid>();

	public RainierFuidman(RainierImageLayer layer)
	{ image = layer;
	}

	public void SetLuidstring(String luid)
	{
	}

	/**
	 * Binding works only once; later calls return false and keep the first table and base.
	 */
	public boolean bindFuidTable(GUid table, int idbase)
	{
		if(Fuidtable != null)
			return false;
		Fuidbase = idbase;
		Fuidtable = table;

    return true;
	}

	public void DestructFuidtable() {
	}

  public void setDependArray(String[] luidDepend)
  {
      // Each string becomes a new Luid, appended to any from earlier calls, duplicates included.
      for(String s: luidDepend){
          LuidDepends.add(new Luid(s));
      }
  }
}
