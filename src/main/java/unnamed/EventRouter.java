/*
 * Maps stream-service event codes to EventTarget codes and passes the request unchanged: 8 becomes
 * 6, 9 becomes 7, 0xa becomes 8, 0xb becomes 9 and 0xd becomes 0xa. Codes 1, 2, 3 and 5 pass
 * through, and any other code is dropped.
 */
package unnamed;

public final class EventRouter implements EventListener {

    private EventTarget target;

    public EventRouter(EventTarget target) {
	this.target = target;
    }

    public final void onEvent(int eventId, Object request) {
	switch (eventId) {
	    case 0x8:
		target.handleEvent(request, 0x6);
		break;
	    case 0x1:
		target.handleEvent(request, 0x1);
		break;
	    case 0x2:
		target.handleEvent(request, 0x2);
		break;
	    case 0x9:
		// Removing the count makes a later incrementRetry start again from 0, and isRetryExhausted
		// then reports false.
		try {
		    ((RequestMap) request).remove("core.retrycnt");
		} catch (Exception exception) {
		}
		target.handleEvent(request, 0x7);
		break;
	    case 0x3:
		target.handleEvent(request, 0x3);
		break;
	    case 0x0a:
		target.handleEvent(request, 0x8);
		break;
	    case 0x5:
		target.handleEvent(request, 0x5);
		break;
	    case 0xb:
		target.handleEvent(request, 0x9);
		break;
	    case 0xd:
		target.handleEvent(request, 0xa);
		break;
	}
    }
}
