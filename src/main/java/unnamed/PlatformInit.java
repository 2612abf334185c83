package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Creates the platform services and registers them in the ServiceLocator under the keys the code
 * looks them up by.
 */
public final class PlatformInit {

    public final void start(MIDlet midlet) {
	ServiceLocator locator = ServiceLocator.getInstance();
	locator.register("PropertiesIntf", new PropertiesService(midlet), null);
	PersistService persist = new PersistService();
	locator.register("PersistHashIntf", persist, null);
	locator.register("UtilsIntf.class.getName()", new UtilsService(persist), null);
	locator.register("event-history", new EventHistory(), null);
	locator.register("XqIntf.class.getName()", new Loader(), null);
	locator.register(RequestDispatcher.SERVICE_KEY, new RequestDispatcher(), null);
	locator.register("StreamAppIntf", new StreamAppService(midlet), null);
    }
}
