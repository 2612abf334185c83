/*
 * Builds a form that sends an invite message to a friend, by email through the stream controller
 * or by SMS through SmsSender. buildForm lays out the items from the stored fields, and
 * onItemSelected swaps the email or phone field when a radio option changes. On Send it validates
 * the input, sends the message and reports the result in a ConfirmForm. Every dialog returns
 * through onButton, which calls buildForm again, so the form is redrawn from the stored values and
 * busy is cleared.
 */
package unnamed;

/**
 * Form sending an invitation by email or SMS. Entered values are kept in fields so buildForm
 * can restore them when it rebuilds the form.
 */
public final class RecommendScreen extends ItemList implements MenuListener, ButtonListener {
    /**
     * Screen shown on Back; when null, Back falls back to the app's active screen.
     */
    private BaseScreen parent = null;
    private final RadioItem emailOption = new RadioItem("via EMail");
    private final RadioItem smsOption = new RadioItem("via SMS");
    private final CommandItem typeLabel = new CommandItem("Select type:");
    private final TextField nameField = new TextField("Enter your name:");
    private final TextField phoneField = new TextField("Enter your friend's number:", 12, 3);
    private final TextField emailField = new TextField("Enter your friend's e-mail Id:", 256, 1);
    private final Button sendButton = new Button("Send");

    /**
     * Last entered values, written back into the text fields by buildForm; they are cleared only
     * after a successful send, so a failed send keeps the user's input.
     */
    private String friendName;
    private String friendEmail;
    private String friendPhone;
    /**
     * Chooses which of the two target fields and radio options buildForm restores.
     */
    private boolean sendBySms = false;
    /**
     * Set when Send is handled and cleared only by buildForm, so Send is ignored until the
     * form is rebuilt.
     */
    private boolean busy;

    public RecommendScreen(BaseScreen parent) {
        this.parent = parent;
        buildForm();
    }

    /**
     * Order matters here: the label, both options and the name field come first, then exactly one
     * target field, then Send last, which the radio handling in onItemSelected keeps.
     */
    private final void buildForm() {
        clearItems();
        setTitle("Recommend to friend");
        setHeader(null, "Back");


        addItem(typeLabel);

        addItem(emailOption);
        addItem(smsOption);

        // Null stored values, as on first build or after a successful send, leave the fields
        // empty.
        nameField.setText(friendName);
        emailField.setText(friendEmail);
        phoneField.setText(friendPhone);

        addItem(nameField);

        if (sendBySms) {
            smsOption.setSelected(true);
            addItem(phoneField);
            selectItem(smsOption);
        } else {
            emailOption.setSelected(true);
            addItem(emailField);
            selectItem(emailOption);
        }

        addItem(sendButton);
        setItemListener(this);

        // Reset only here, so Send becomes usable again once a dialog has been dismissed and the
        // form rebuilt.
        busy = false;
        show();
    }

    protected final void onSubMenuBack() {
        if (parent != null) {
            parent.show();
        } else {
            AppMain.getInstance().getActiveScreen().show();
        }
    }

    /**
     * Radio handling runs before the busy check, so switching the delivery type stays possible
     * while a send is pending.
     */
    public final void onItemSelected(ListItem item) {
        // SMS/EMAIL selection
        if (item != null && item instanceof RadioItem) {
            if (item == emailOption) {
                if (emailOption.isSelected()) {
                    smsOption.setSelected(false);
                    // Both target fields and Send are removed before the chosen field and Send are
                    // appended; this keeps the layout as name, target field, Send, with no
                    // duplicates.
                    removeItem(phoneField);
                    removeItem(emailField);
                    removeItem(sendButton);

                    addItem(emailField);
                    addItem(sendButton);
                } else {
                    // re-select
                    emailOption.setSelected(true);
                }
            } else if (item == smsOption) {
                if (smsOption.isSelected()) {
                    emailOption.setSelected(false);
                    removeItem(emailField);
                    removeItem(phoneField);
                    removeItem(sendButton);

                    addItem(phoneField);
                    addItem(sendButton);
                } else {
                    // re-select
                    smsOption.setSelected(true);
                }
            }
            repaint();

            if (emailOption.isSelected()) {
                emailField.setLabel("Enter your friend's e-mail Id:");
            } else {
                emailField.setLabel("Enter your friend's number:");
            }
        }

        // no double clicks!
        if (busy)
            return;

        // busy is set before validation, so a rejected input also blocks Send until the error
        // dialog's Ok rebuilds the form.
        if (item == sendButton) {
            busy = true;
            if (emailOption.isSelected()) {
                sendBySms = false;

                friendName = nameField.getText();
                friendEmail = emailField.getText();

                if (friendName.equals("") || friendEmail.indexOf('@') == -1
                        || friendEmail.indexOf('.') == -1) {
                    if (friendName.equals(""))
                        new ConfirmForm("Error!", "Please provide your input", null, "Ok", this, -1).show();
                    else
                        new ConfirmForm("Error!", "Invalid email address.\n\nPlease enter correct email.", null, "Ok", this, -1).show();
                    return;
                }

                // send mail
                String url = null;

                try {
                    // The invite link comes from a stored setting; if the lookup throws or returns
                    // null, the fixed default below is used.
                    PersistService ps = (PersistService) ServiceLocator.getInstance().lookup(
                            "PersistHashIntf");

                    url = ps.getValue("customer.wap.url");
                } catch (Exception e) {
                    // cannot get
                }

                if (url == null)
                    url = "http://m.tessera.example";

                try {
                    // sends email
                    AppMain.getInstance().getStreamController().requestData(friendEmail, friendName + AppText.shareMessage,
                            friendName + AppText.inviteMessage + url + AppText.downloadMessage);

                    // The fields are cleared before the dialog, and the stored values right after
                    // it, so the next buildForm starts with an empty form.
                    nameField.setText(null);
                    emailField.setText(null);

                    showResult(0, friendEmail);
                    friendName = null;
                    friendEmail = null;
                } catch (Exception e) {
                    new ConfirmForm("Error!", "Email could not be sent.\n\nPlease try again.", null, "Ok", this, -1).show();
                }
            } else if (smsOption.isSelected()) {
                sendBySms = true;

                friendName = nameField.getText();
                friendPhone = phoneField.getText();

                // A missing or short number is rejected: "98765" fails because it has fewer than
                // 10 characters.
                if (friendName.equals("") || friendPhone == null || friendPhone.length() < 10) {
                    if (friendName.equals(""))
                        new ConfirmForm("Error!", "Please provide your input", null, "Ok", this, -1).show();
                    else
                        new ConfirmForm("Error!", "Invalid mobile number.\n\nPlease enter 10 digit number.", null, "Ok", this, -1).show();

                    return;
                }

                String url = null;

                // send SMS
                try {
                    PersistService ps = (PersistService) ServiceLocator.getInstance().lookup(
                            "PersistHashIntf");
                    url = ps.getValue("customer.wap.url");
                } catch (Exception e) {
                    // cannot get
                }

                if (url == null)
                    url = "http://m.tessera.example";

                try {
                    // The same invite text as the email body, built from the name, the link and
                    // the fixed message parts.
                    new SmsSender((byte) 0, friendPhone, friendName + AppText.inviteMessage + url + AppText.downloadMessage).send();
                    nameField.setText(null);
                    phoneField.setText(null);

                    showResult(1, friendPhone);
                    friendName = null;
                    friendPhone = null;
                } catch (Exception e) {
                    new ConfirmForm("Error!", "SMS could not be sent.\n\nPlease try again.", null, "Ok", this, -1).show();
                }
            }
        }

    }

    /**
     * Code 0 reports an email and 1 reports an SMS; any other code shows no dialog.
     */
    private final void showResult(int code, String value) {
        String msg = null;

        switch (code) {
            case 0: // email
                msg = "Email sent to " + value + ", successfully!\n\nThank you.";
                new ConfirmForm("Success!", msg, null, "Ok", this, -1).show();
                break;
            case 1: // sms
                msg = "SMS sent to " + value + ", successfully!\n\nThank you.";
                new ConfirmForm("Success!", msg, null, "Ok", this, -1).show();
                break;
        }
    }

    /**
     * Leaving a dialog rebuilds the form from the stored values and clears busy.
     */
    public final void onButton(int id) {
        // rebuild the form
        buildForm();
    }

    public final void onAction(int action) {
    }

}
