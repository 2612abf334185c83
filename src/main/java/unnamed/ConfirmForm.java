/*
 * Shows a titled message with two header actions and reports the choice to a ButtonListener
 * together with a stored action id: back calls onButton and select calls onAction. The form
 * dismisses itself before each callback, and no callback fires without both a listener and a
 * selected item.
 */
package unnamed;

public final class ConfirmForm extends ItemList {

	private final CommandItem messageItem;
	private ButtonListener listener;
	private int actionId;
	
	/**
	 * Leaves the message empty and actionId at 0; the caller adds the items, header and listener,
	 * as TermsScreen does.
	 */
	public ConfirmForm( final int type ) {
		messageItem = new CommandItem();
		actionId = 0;
	}

	public ConfirmForm(final String title, final String message, final String positiveAction, final String negativeAction, final ButtonListener listener, final int actionId) {
		messageItem = new CommandItem();
		setTitle( title );				
		setHeader( positiveAction, negativeAction );
		setMessage( message );
		setListener( listener );
		setActionId( actionId );
	}
	
	/**
	 * Removing before adding keeps a single message item, placed last.
	 */
	private void setMessage( final String message ) {
		messageItem.setText( message );
		removeItem( messageItem );
		addItem( messageItem );
		invalidate();
	}
	
	public final void setListener( final ButtonListener listener ) {
		this.listener = listener;
	}
	
	private void setActionId( final int id ) {
		this.actionId = id;
	}

	protected final void onSubMenuBack()
	{
		super.onSubMenuBack();
		final ListItem item = getSelectedItem();
		if ( ( listener != null ) && ( item != null ) ) {
			dismiss();
			listener.onButton( actionId );
		}
	}

	protected final void enterSubMenu()
	{
		final ListItem item = getSelectedItem();
		if ( ( listener != null ) && ( item != null ) ) {
			dismiss();
			listener.onAction( actionId );
		}
	}
	
}
