/*
 * Wraps a DbAdapter so that each operation opens the database, makes one adapter call and closes
 * it again. It turns stored program rows into ProgramItem objects or text. getEntriesInMap reads
 * every row through getEntries and getProgramItem. insertToTable and deleteEntry catch failures
 * and report them as -1 or false.
 */
package com.ixsavel.radio.helpers;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixsavel.radio.adapters.DbAdapter;
import com.ixsavel.radio.dto.ProgramItem;

import java.util.LinkedHashMap;

public class DataBaseHelper {

	private DbAdapter mDbAdapter; 

	public DataBaseHelper(Context context) {
		

        mDbAdapter = new DbAdapter(context);
        
	}
	
	public boolean contains(long id){
		mDbAdapter.open();
		boolean contains = mDbAdapter.contains(id);
		mDbAdapter.close();
		return contains;
	}
	
	public int count() {
        mDbAdapter.open();
        int c = mDbAdapter.countEntries();
        mDbAdapter.close();
        return c;
    }
	
	public void deleteAll() {
		mDbAdapter.open();
        mDbAdapter.deleteAll();
        mDbAdapter.close();
    }
	

	@Override
	public String toString() { 
		// Builds one segment per row in the form "ID , name + ", so two rows give "1 , News + 2 ,
		// Talk + ", and an empty table gives "".
		String outString = "";
		mDbAdapter.open();
		Cursor cur = mDbAdapter.fetchAllEntries();   
		cur.moveToFirst();
			
		while (cur.isAfterLast() == false) {
			outString += cur.getString(cur.getColumnIndex("ID"));
			outString += " , ";
			outString += cur.getString(cur.getColumnIndex("name"));		
			outString += " + ";
			
			cur.moveToNext();
		}
		mDbAdapter.close();
		return outString;
	}

	
	public LinkedHashMap<Long, ProgramItem> getEntriesInMap() {
		// The LinkedHashMap keeps the cursor's row order; a repeated ID replaces the earlier item
		// as the value under that key.
		LinkedHashMap<Long, ProgramItem> items = new LinkedHashMap<Long, ProgramItem>();
		mDbAdapter.open();
		Cursor cur = getEntries();
		cur.moveToFirst();

		while (cur.isAfterLast() == false) {
			ProgramItem item = getProgramItem(cur);
			items.put(item.getId(), item);
			cur.moveToNext();
		}
		cur.close();
		mDbAdapter.close();
		return items;
	}
	
	
	
	public long insertToTable(ProgramItem programItem) {
		
		try {
			long id;
			mDbAdapter.open();

			id = mDbAdapter.insertEntry(programItem);

			mDbAdapter.close();

			return id;
			
		} catch (Exception e) {
			e.printStackTrace();

			mDbAdapter.close();
			// -1 signals that the insert threw; the adapter is closed before returning.
			return -1;
		}
	}

	
	

	public Cursor getEntries() {
		Cursor c = null;
		try {
			mDbAdapter.open();

			c = mDbAdapter.fetchAllEntries();

			// getCount makes the cursor run its query and fill its window while the database is
			// still open, so the rows can be read after close.
			c.getCount();
			mDbAdapter.close();
			return c;

		} catch (Exception e) {
			e.printStackTrace();
			mDbAdapter.close();
		}
		return c;
	}

	
	private ProgramItem getProgramItem(Cursor cur){
		ProgramItem item = new ProgramItem();
		// Numeric columns are parsed only when non-empty, and otherwise the item keeps its
		// defaults; a non-numeric value throws NumberFormatException. Text columns are copied even
		// when null.
		String itemString = getItemField(cur, "programId");

		if(!TextUtils.isEmpty(itemString))
			item.setProgramId(Long.parseLong(itemString));

		itemString = getItemField(cur, "startTime");
		
		item.setStartTime(itemString);
		
		itemString = getItemField(cur, "endTime");

		item.setEndTime(itemString);

		itemString = getItemField(cur, "day");
		if(!TextUtils.isEmpty(itemString))
			item.setDay(Integer.parseInt(itemString));

		itemString = getItemField(cur, "publishDate");
		
		item.setPublishDate(itemString);

		itemString = getItemField(cur, "publishDateUntil");
		
		item.setPublishDateUntil(itemString);
		
		
		itemString = getItemField(cur, "views");
		if(!TextUtils.isEmpty(itemString))
			item.setViews(Integer.parseInt(itemString));

		itemString = getItemField(cur, "ID");

		if(!TextUtils.isEmpty(itemString))
			item.setId(Long.parseLong(itemString));
		
		itemString = getItemField(cur, "name");
		item.setName(itemString);
		itemString = getItemField(cur, "description");
		item.setDescription(itemString);
		
		
		return item;
	}
	
	
	    
	private String getItemField(Cursor cur, String field){
		return cur.getString(cur.getColumnIndex(field));
	}
	
	
	
	
	public boolean deleteEntry(long rowId) {
		
		boolean deletionResult;
		
		try {
			mDbAdapter.open();

			deletionResult = mDbAdapter.deleteEntry(rowId);

			mDbAdapter.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Returns false when the delete throws.
			return false;
		}
		return deletionResult;
	}

	


}
