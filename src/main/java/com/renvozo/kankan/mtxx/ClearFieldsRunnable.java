/*
 * Empties the activity's name and password fields. RenrenAuthClickListener posts it to the handler
 * before showing the login form.
 */
package com.renvozo.kankan.mtxx;

final class ClearFieldsRunnable implements Runnable {
	final RenrenAuthClickListener owner;

	public final void run()
	{
		owner.activity.nameEdit.setText("");
		owner.activity.pwdEdit.setText("");
	}

	ClearFieldsRunnable(RenrenAuthClickListener listener)
	{
		owner = listener;
	}
}
