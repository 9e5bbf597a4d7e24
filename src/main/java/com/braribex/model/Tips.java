/*
 * Tips wraps a list of Tip exactly as it was passed in.
 */
package com.braribex.model;

import java.util.List;

public class Tips {
	
	private List<Tip> tips;
	
	public Tips(List<Tip> tips) {
		this.tips = tips;
	}
	
	public List<Tip> getTips() {
		
		return tips;
	}
}
