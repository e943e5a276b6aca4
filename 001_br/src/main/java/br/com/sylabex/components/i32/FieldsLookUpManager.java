package br.com.sylabex.components.i32;

import br.com.sylabex.javaformsapplication.zipform.FormLookupFields;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Controle do Look-UP Manager
 * - mantem os campos de look-up carregados e o numero de instancias de cada um
 */
public class FieldsLookUpManager {
	/**
	 * Insertion order is kept, so getField indexes follow the order in which fields were first
	 * added.
	 */
	LinkedHashMap<String, LookUpField>  _listFields = new LinkedHashMap<String, LookUpField>();
	private static FieldsLookUpManager instance = new FieldsLookUpManager();	
	public static Frame _FrameOwner;
	
	String _path = null;
	
	public void start(String path){ _path = path; }
	
	//montei um indice - talvez devesse ser um int, porque tem q comparar com m_ilookupFiledRef que eh int
	public LookUpField getField(int indx){
		// Copies all values into a list on every call; an out-of-range index gives null.
		if(indx < 0 || indx >= _listFields.size()) return null;
		return new ArrayList<LookUpField>(_listFields.values()).get(indx);
	}

	
	public LookUpField connect(String  fieldName){
		return connect( fieldName,  false);
	}
	
	
	/**
	 * Connects to the named look-up field, loading it on first use
	 * @param fieldName name of the look-up field
	 * @param needToSort whether the loaded data must be sorted
	 * @return the field, or null for a null or empty name
	 */
	public LookUpField connect(String  fieldName, boolean needToSort){
		// Loads and stores the field on first use even if loading fails; needToSort matters only
		// then. Every call, the first included, adds one instance that dispose must release.
		if(fieldName == null || fieldName.length() <= 0)
			return null;
		
		LookUpField field  = _listFields.get(fieldName);
		if(field == null){
			field  = new LookUpField(fieldName, needToSort);
			field.loadData();
			_listFields.put(fieldName , field);
		}
		
		field.addInstance();
		return _listFields.get(fieldName);
	}
	
	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, LookUpField> connectToAll(){
		// Creates the directory when missing. If that fails, only the fields already held are
		// returned.
		File dir = new File(_path);
		if(!dir.isDirectory()) dir.mkdir();

		String[] files = null ;
		
	
		if(dir.isDirectory()){
			files = dir.list();
			for (String s: files) {		
				// Only ".dat" files are loaded, keyed by file name, and kept only when loading
				// succeeds.
				if(s.endsWith(".dat")){
					LookUpField loField = _listFields.get(s);
		            if(loField == null){
						loField = new LookUpField(s);
						if(loField.loadData()){
							_listFields.put(s, loField);
						}
		            }
				}
			}
		}
		
		// The copy is shallow, so it holds the same fields, and each one gains an instance,
		// including those connected earlier.
		LinkedHashMap<String, LookUpField> clone = (LinkedHashMap<String, LookUpField>)_listFields.clone();
		for(LookUpField lf: clone.values()){
			lf.addInstance();
		}

		return clone;
	}	
	
	
	public void dispose(String fieldName){
  		// fieldName must be connected; the field is dropped when its count reaches 0.
  		LookUpField field  = _listFields.get(fieldName);
		int instance = field.removeInstance();
		if(instance == 0) _listFields.remove(fieldName);
	}

	public void dispose(){
		// Releases one instance of every field.
		Iterator<LookUpField> it = _listFields.values().iterator();
		while(it.hasNext()){
			LookUpField field = it.next();
			int instance = field.removeInstance();
			if(instance == 0) it.remove();
		}		
	}
	
	/**
	 * Drops all fields whatever their counts.
	 */
	public void disposeAll(){ _listFields.clear(); }

	
	/**
	 * Opens the LookUp management dialog
	 */
	public static void displayManager(){
		FormLookupFields frm = new FormLookupFields(_FrameOwner);
		frm.setLocationRelativeTo(null);
		frm.setVisible(true);		
	}
	
	public static FieldsLookUpManager getInstance() { return instance;}
}
