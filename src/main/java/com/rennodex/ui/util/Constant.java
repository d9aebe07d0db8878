/*
 * Groups constant holders as nested inner classes; none of the three declares any members.
 */
package com.rennodex.ui.util;

public class Constant {
	
	
	public class FragmentIndex{
	}
	
	public class IntentExtra{
	}
	

	public class OPRATION{
	}
}
