/*
 * Maps one RELATION row that links a check-in uid to the uid of an action, person or venue. The
 * enum tells which kind of element the element uid refers to.
 */
package com.braribex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="RELATION")
public class CheckinRelation {
	public  static enum Type{
		ACTION, PERSON, VENUE
	}

	@DatabaseField(columnName="checkin_uid")
	private String checkinUID;
	@DatabaseField(columnName="element_uid")
	private String elementUID;
	@DatabaseField
	Type type;
	
	public CheckinRelation( String checkinUID,String elementUID, Type type){
		this.checkinUID = checkinUID;
		this.elementUID = elementUID;
		this.type = type;
	}

	/**
	 * No-argument constructor that ORMLite uses to build objects when it reads rows back.
	 */
	public CheckinRelation() {
	}

	public String getCheckinUID() {
		return checkinUID;
	}

	public String getElementUID() {
		return elementUID;
	}
	
	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		return "CheckinRelation [checkinUID=" + checkinUID + ", elementUID="
				+ elementUID + ", type=" + type + "]";
	}	
	


}
