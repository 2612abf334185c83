/*
 * Collects an e-mail and feedback text, then sends them together with device info through the
 * stream controller's requestData. fromExit changes the flow: the form is skipped if feedback was
 * already given, Back starts the background load, and a successful send shows a new ExitScreen
 * instead of a confirmation. buildForm recreates all fields on each call, so savedEmail and
 * savedFeedback carry the typed text across rebuilds. ConfirmForm dialogs report back through
 * onButton, where id 1 rebuilds the form with the saved text.
 */
package unnamed;

import java.util.Hashtable;

public final class FeedbackScreen 
        extends ItemList 
        implements MenuListener, ButtonListener
{     
    private BaseScreen previous;
    private ConfirmForm dialog;
    
    private CommandItem promptItem;
    
    private TextField emailField;
    private TextField feedbackField;
    private Button submitButton;
    
    /**
     * Copied from the fields on each Submit and restored by buildForm, so error dialogs that
     * rebuild the form keep what was typed.
     */
    private String savedFeedback;
    private String savedEmail;
    
    private boolean fromExit;
    
    public FeedbackScreen(BaseScreen previous, boolean fromExit)
    {
        this.previous = previous;
        this.fromExit = fromExit;
        
        // On the exit path, the form appears only until feedback has been given; otherwise
        // the background load starts directly.
        if (!this.fromExit || !AppMain.getInstance().getUsageSettings().isFeedbackGiven())
            buildForm();
        else
            AppMain.getInstance().startBackgroundLoad();
    }
    
    /**
     * Creates new field objects, then clears and re-adds every item, so only savedEmail and
     * savedFeedback survive a rebuild; the e-mail field ends up selected and the screen is shown.
     */
    private final void buildForm()
    {
        setTitle("Give Feedback");     
        
        if (fromExit)
            setHeader(null, "Skip");
        else
            setHeader(null, "Back");
        
        promptItem = new CommandItem(AppText.feedbackPrompt, 1);
        promptItem.setWrapped();
        
        emailField = new TextField(
                "@ Your e-mail:", 256, 1);
        
        feedbackField = new TextField(
                "Your feedback:", 256, 0);
        
        submitButton = new Button("Submit");
        submitButton.setStyle(1);
        
        clearItems();
         
        if (savedEmail != null)
            emailField.setText(savedEmail);
        
        if (savedFeedback != null)
            feedbackField.setText(savedFeedback);
        
        addItem(promptItem);
        addItem(emailField);
        addItem(feedbackField);
        addItem(submitButton);      
        
        selectItem(emailField);
        setItemListener(this);    
        show();
    }
    
    private final void sendFeedback()
    {
        // The flag is set before the request, so even a send that fails marks feedback as given,
        // and a later FeedbackScreen on the exit path skips the form.
        AppMain.getInstance().getUsageSettings().
                setFeedbackGiven(true);

        String feedback = "";
        
        // If device info cannot be read, a note takes its place and the message is still sent.
        try {           
            ContentService.getInstance();
            Hashtable deviceInfo = ContentService.getDeviceInfo();
            feedback += "Dev-Info:\n" 
                    + deviceInfo.toString() + "\n\n";
        } catch (Exception e) {
            feedback += "Dev-Info:\n Erro when collecting data.\n\n";
        }
        
        // The message ends with the e-mail and the feedback, joined by " : ".
        feedback += 
            emailField.getText() 
            + " : " + feedbackField.getText();
        
        try {
            AppMain.getInstance().getStreamController().
                    requestData("feedback@mail.example", "Feedback", feedback);
            
            // On the exit path a successful send goes straight to a new ExitScreen, skipping the
            // dialog and the field reset below.
            if (fromExit)
            {
                new ExitScreen().show();
                return;
            }
            
            // Dialog id -1 makes onButton take its other branch, which clears the saved text and
            // rebuilds an empty form.
            dialog = new ConfirmForm(
                    "Information",       
                    "Feedback submitted! \n\nThank you.",
                    null,
                    "Ok", this,
                    -1);       
            
            dialog.show();
            
            AppMain.getInstance().getUsageSettings().
                setFeedbackGiven(true);
            
            emailField.setText(null);
            feedbackField.setText(null);
        } catch (Exception e) {
            // Id 1 rebuilds the form from the saved text so the user can try again.
            new ConfirmForm("Error!", "Feedback could not be sent.\n\nPlease try again.", null, "Ok", this, 1).show();
        }
    }
      
    /**
     * On the exit path, Back (labelled Skip) starts the background load instead of returning to
     * the previous screen.
     */
    protected final void onSubMenuBack()
    {
        if (fromExit)
            AppMain.getInstance().startBackgroundLoad();
        else if (previous != null)
            previous.show();
    }
    
    public final void onItemSelected(ListItem item)
    {  
        if (item == submitButton)
        {
            savedFeedback = feedbackField.getText();
            savedEmail = emailField.getText();
            
            // When both fields are empty, a dialog with id 1 is shown, and its Ok rebuilds the
            // form.
            if (feedbackField.getText().equals("") && 
                    emailField.getText().equals(""))
            {
                dialog = new ConfirmForm(
                    "Feedback Empty!",       
                    "No feedback received.\n Please provide your input.",
                    null,
                    "Ok", this,
                    1);       
            
                dialog.show();
                return;
            }
            
            if (!feedbackField.getText().equals("") && 
                    emailField.getText().equals(""))
            {
            
            }
            else if (emailField.getText() == null || 
                    emailField.getText().indexOf('@') == -1 || 
                    emailField.getText().indexOf('.') == -1)
            {
                dialog = new ConfirmForm(
                    "Invalid Email!",       
                    "Please enter a valid email ID.",
                    null,
                    "Ok", this,
                    1);       
            
                dialog.show();
                return;
            }
            else if (feedbackField.getText().equals(""))
            {
                if (emailField.getText().equals(""))
                {

                }
            }
            
            sendFeedback();            
        }
    }
    
    public final void onButton(int id)
    {        
        // Id 1 comes from the error dialogs; any other id, such as -1 from the success dialog,
        // takes the branch below.
        if (id == 1) 
        {
            buildForm();
            return;
        }              
        
        if (fromExit)
            new ExitScreen();
        else
        {
            savedEmail = savedFeedback = null;
            buildForm();
        }
    }
    
    public final void onAction(int action)
    {        
        // do nothing
    }
}
