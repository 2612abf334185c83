package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** StatsRegistry: named running statistics, read back by their minimum. */
public class StatsRegistryTest {

	/** getMinimum gives the smallest value recorded under the name, not the largest. */
	@Test
	public void minimumIsTheSmallestRecordedValue() {
		StatsRegistry stats = new StatsRegistry();
		stats.record("load", 300);
		stats.record("load", 120);
		stats.record("load", 450);
		assertEquals(120, stats.getMinimum("load"));
		assertEquals(0, stats.getMinimum("never"));
	}

	/** recordIfAtLeast records the excess over the limit, 0 at the limit, nothing below it. */
	@Test
	public void recordIfAtLeastRecordsTheExcessOnlyFromTheLimitOn() {
		StatsRegistry stats = new StatsRegistry();
		stats.recordIfAtLeast("late", 100, 130);
		assertEquals(30, stats.getMinimum("late"));
		stats.recordIfAtLeast("late", 100, 99);
		assertEquals(30, stats.getMinimum("late"));
		stats.recordIfAtLeast("late", 100, 100);
		assertEquals(0, stats.getMinimum("late"));
	}

	/** release takes a value off: the total drops by it, the count by one, and a smaller value is the new minimum. */
	@Test
	public void releaseTakesTheValueOff() {
		StatsRegistry stats = new StatsRegistry();
		stats.record("load", 300);
		stats.record("load", 120);
		stats.release("load", 50);
		StatsEntry entry = (StatsEntry) stats.get("load");
		assertEquals(370, entry.total);
		assertEquals(1, entry.count);
		assertEquals(50, stats.getMinimum("load"));
	}
}
