/*
 * Keeps the pick-list values of one field, saved one value per line in a file named after the
 * field under MainPanel._strDatPath. A sibling .lock file marks the list as locked, and a null
 * field name makes a memory-only list. Values added while the list is locked or memory-only go to
 * _extraData, which is never saved. Other additions go to _fileData and are written out at once.
 * Indexes and arrays treat the two lists as one, with file values first.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class LookUpField implements Comparable<LookUpField>
{
	private File _file = null;
	private List<String> _fileData = new ArrayList<String>();
	private String _fieldName = "";
	private boolean _locked = false;
	private boolean _needToSort = false;
	private List<String> _extraData = new ArrayList<String>();
	
	public LookUpField(String fieldName)
	{
		this(fieldName,false);
	}
	
	public LookUpField(String fieldName, boolean needToSort)
	{
		_fieldName = fieldName;
		
		// Besides reading the lock file, isLocked sets _file, which loadData relies on.
		if(_fieldName != null)
			isLocked();
		_needToSort = needToSort;
	}
	
	boolean isMemoryLookup()
	{
		return _fieldName == null;
	}
	
	public void clearData()
	{
		_fileData.clear();
		_extraData.clear();
	}
	
	public int getComboSize()
	{
		return _fileData.size() + _extraData.size();
	}
	
	public String getItem(int index)
	{
		if(index < 0)
			return "???";
		
		int size = getComboSize();
		
		// Indexes past the file values fall into _extraData, and anything out of range gives
		// "???".
		if(index < size)
		{
			if(index < _fileData.size())
				return _fileData.get(index);
			else 
			{
				index = index - _fileData.size();
				
				if(index > -1 && index < _extraData.size())
					return _extraData.get(index);
			}
		}
		
		return "???";
	}
	
	public boolean addItem(String item)
	{
		item = item.trim();
		if(item.length() == 0)
			return false;
		boolean found = false;
		
		// Duplicates are checked case-insensitively and only within the list being added to. The
		// result is true when the item was already there, and false when it was added or blank.
		if(isMemoryLookup() || isLocked())
		{
			for(String word : _extraData)
			{
				if(word.equalsIgnoreCase(item))
				{
					found = true;
					break;
				}
			}
			
			if(!found)
				_extraData.add(item);
		}
		else 
		{
			for(String word : _fileData)
			{
				if(word.equalsIgnoreCase(item))
				{
					found = true;
					break;
				}
			}
			
			if(!found)
			{
				_fileData.add(item);
				saveData();
			}
		}
		
		return found;
	}
	
	public String getEditText()
	{
		StringBuilder sb = new StringBuilder();
		
		for(String item : _fileData)
		{
			sb.append(item);
			sb.append("\r\n");
		}
		
		return sb.toString();
	}
	
	public void setEditText(String text)
	{
		// split drops trailing empty strings, so the CRLF that getEditText appends adds no item.
		// Blank lines inside the text are kept untrimmed, and nothing is saved until saveData
		// runs.
		String[] items = text.split("\r?\n");
		
		_fileData = new ArrayList<String>(Arrays.asList(items));
	}
	
	//For usage purposes
	private int instances;
	public void addInstance()
	{
		instances++;
	}
	
	public int removeInstance()
	{
		return --instances;
	}
	
	File _lockFile = null;
	
	public boolean isLocked()
	{
		// When a field name exists, the lock state is read from disk on each call; a memory-only
		// list reports the stored flag.
		if(_fieldName != null)
		{
			String filename = MainPanel._strDatPath + File.separator + _fieldName;
			_file = new File(filename);
			File _lockFile = new File(filename + ".lock");
			
			_locked = _lockFile.exists();
		}
		return _locked;
	}
	
	public void setLockStatus(boolean value)
	{
		_locked = value;
		
		if(_fieldName != null)
		{
			File _lockFile = new File(MainPanel._strDatPath, _fieldName + ".lock");
			
			boolean e = _lockFile.exists();
			
			// If the lock file cannot be created or deleted, _locked is set back to match the file
			// on disk.
			if(_locked && !e)
			{
				try {
					_lockFile.createNewFile();
				} catch (IOException e1) {
					_locked = false;
				}
			}
			else if(e && !_locked) {
				_locked = !_lockFile.delete();
			}
		}
	}
	
	public String getFieldName()
	{
		return _fieldName;
	}
	
	public boolean loadData()
	{
		boolean load = false;
		
		if(!isMemoryLookup())
		{
			//Check for dat folder first and lets make sure we load the data
			File folderPath = new File(MainPanel._strDatPath);
			
			if(!folderPath.exists())
				folderPath.mkdir();
			
			// Only a non-empty existing file is read, and it replaces _fileData while _extraData
			// is left as it is.
			if(_file != null && _file.length()>0 && _file.isFile())
			{
				load = true;
				try {
					_fileData = getCleanFileData(new Scanner(_file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					load = false;
				}
			}
		}
		
		return load;
	}
	
	private ArrayList<String> getCleanFileData(Scanner scan)
	{
		String line;
		ArrayList<String> tmpArray = new ArrayList<String>();
		
		while(scan.hasNextLine())
		{
			line = scan.nextLine().trim();
			
			//Strip all empty lines out of the list
			if(line.length() > 0)
			{
				tmpArray.add(line);
			}
		}
		
		scan.close();
		
		if(_needToSort)
			Collections.sort(tmpArray, new AlphabeticComparator());
		
		return tmpArray;
	}
	
	public void saveData()
	{
		if(_fieldName != null && _fieldName.length() > 0) {
			if(_needToSort)
				Collections.sort(_fileData, new AlphabeticComparator()); //Sort them before saving

			File folderPath = new File(MainPanel._strDatPath);

			if(!folderPath.exists())
				folderPath.mkdir();

			if(_file == null)
				_file = new File(folderPath, _fieldName);

			// Brings the lock file in line with the current flag before the data is written.
			setLockStatus(_locked);

			File file = new File(_file.getAbsolutePath());
			PrintStream stream = null;

			try {
				stream = new PrintStream(file);

				for (String line : _fileData) {
					stream.println(line);
				}

				stream.close();
			} catch(FileNotFoundException ex) {
			} finally {
				if (stream != null)
					stream.close();
				stream = null;
			}
		}
	}
	
	class AlphabeticComparator implements Comparator<String>
	{
		@Override
		public int compare(String o1, String o2) {
			String s1 = o1.toLowerCase();
			String s2 = o2.toLowerCase();
			
			return s1.compareTo(s2);
		}
	}
	
	public String toString()
	{
		// Needs a dot in the field name: "city.txt" gives "city", and compareTo also orders by
		// this value.
		return _fieldName.substring(0, _fieldName.lastIndexOf("."));
	}
	
	public String[] toArray()
	{
		List<String> all = _fileData;
		
		if(_extraData.size() > 0)
		{
			all = new ArrayList<String>(_fileData);
			all.addAll(_extraData);
		}
		
		return all.toArray(new String[0]);
	}

	@Override
	public int compareTo(LookUpField o) {
		return toString().compareTo(o.toString());
	}
}
