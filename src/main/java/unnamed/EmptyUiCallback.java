/*
 * UiCallback registered by ContentService.init; its constructor ignores the given factory.
 */
package unnamed;

public final class EmptyUiCallback implements UiCallback {

    EmptyUiCallback(UiFactory factory) {
    }
}
