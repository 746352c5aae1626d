/*
 * Activity state for tabbed activities, adding only its own serialization version id to
 * BaseActivityState.
 */
package com.solvelin.appsupport.activity.tabbed;

import com.solvelin.appsupport.activity.state.BaseActivityState;

public class TabbedBaseActivityState extends BaseActivityState
{

	private static final long serialVersionUID = -8105657523124506140L;

}
