/*
 * Read-only row contract: identifier, text, picture path and time.
 */
package com.braribex.model;

public interface RowInterface {

	public String getID();
	public String getText();
	public String getPicturePath();
	public long getTime();
	
}
