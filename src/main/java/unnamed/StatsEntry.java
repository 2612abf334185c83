package unnamed;

/**
 * One named statistic of a StatsRegistry: total, count, min and max of the recorded values.
 */
public final class StatsEntry {

    final StatsRegistry registry;
    long total;
    int count;
    long min;
    long max;

    public StatsEntry(StatsRegistry registry) {
	this.registry = registry;
    }
}
