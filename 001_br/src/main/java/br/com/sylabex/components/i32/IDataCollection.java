/*
 * Declares adding datums under a domain type and fetching them by id.
 */
package br.com.sylabex.components.i32;

public interface IDataCollection {

	boolean addDatum(String domainType, IDatum oDatum);
    IDatum  getDatum(String domainType,int id);
    IDatum  getDatum(int id);
    
}
