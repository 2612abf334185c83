package unnamed;

/**
 * The loader hands each submitted request to its callback here.
 */
public interface CommandSink {

    public void dispatch(RequestMap request);

}
