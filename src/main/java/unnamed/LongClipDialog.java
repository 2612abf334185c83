package unnamed;

/**
 * Asks before a long clip is played. Yes goes on with the presenter's next gate, No returns to
 * the screen the clip was chosen from.
 */
public final class LongClipDialog implements ButtonListener
{
    private final ClipPresenter presenter;
    private final ConfirmForm form;

    public LongClipDialog(VideoEntry clip, int minutes, ClipPresenter presenter)
    {
        this.presenter = presenter;
        form = new ConfirmForm("Long Video", "\"" + clip.get("title") + "\" plays for about "
                + minutes + " minutes.\nDo you want to continue?", "Yes", "No", this, 0);
    }

    public final void show()
    {
        form.show();
    }

    public final void onAction(int actionId)
    {
        presenter.checkAvailability();
    }

    public final void onButton(int actionId)
    {
        presenter.onButton(actionId);
    }
}
