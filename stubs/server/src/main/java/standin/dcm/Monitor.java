/*
 * Stand-in for the devices the DCM server polls and for its measurement store: every monitored node is
 * sampled at the configured power sampling frequency. A device's readings are deterministic functions of
 * its entity id and the time (base watts by id plus slow sines; inlet temperature likewise), held down by
 * the power limit its policies set; the nodes with an even id run hot (their outlet past 60 C, their CPU
 * throttling just under its limit). The store answers the aggregates the queries ask for (min, average,
 * max, totals over a group's nodes, energy in Wh, policy history).
 */
package standin.dcm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

class Monitor {
	// the readings of one sample
	static final int POWER = 0, CPU_POWER = 1, MEM_POWER = 2, INLET = 3, OUTLET = 4, AIRFLOW = 5, CPU_UTIL = 6,
			CAP_REQUESTED = 7, CAP_ACTUAL = 8, THERMAL_TRIGGER = 9, INTERVAL = 10, CPU_TEMP = 11, SIZE = 12;
	// the hottest a CPU may run (C), against which its margin is read
	static final int CPU_TJ_MAX = 95;

	private final DcmPortImpl model;
	// node id -> sample time (ms) -> readings
	private final Map<Integer, TreeMap<Long, float[]>> samples = new HashMap<Integer, TreeMap<Long, float[]>>();

	Monitor(DcmPortImpl model) {
		this.model = model;
	}

	/**
	 * What the device with this id reads at this time, its power held at limit (negative: none) and at its
	 * minimum while the inlet is hotter than triggerTemp (negative: none); each disabled core saves 3% of its base.
	 */
	static float[] read(int id, long millis, float limit, float triggerTemp, int disabledCores) {
		double t = millis / 1000.0;
		double base = 120 + (id * 53) % 160;
		double power = base * (1 + 0.25 * Math.sin(2 * Math.PI * t / 3600 + id) + 0.08 * Math.sin(2 * Math.PI * t / 300 + 2 * id));
		power = Math.max(base * 0.5, power - base * 0.03 * disabledCores);
		double inlet = 21 + (id % 7) * 0.8 + 2.5 * Math.sin(2 * Math.PI * t / 7200 + id / 3.0);
		float[] r = new float[SIZE];
		r[CAP_REQUESTED] = limit;
		r[CAP_ACTUAL] = -1;
		r[THERMAL_TRIGGER] = -1;
		if (triggerTemp >= 0 && inlet > triggerTemp) {
			r[THERMAL_TRIGGER] = triggerTemp;
			limit = limit < 0 ? 0 : Math.min(limit, 0);
		}
		if (limit >= 0 && power > limit) {
			// a device cannot go below its minimum draw, half its base
			power = Math.max(limit, base * 0.5);
			r[CAP_ACTUAL] = (float) power;
		}
		r[POWER] = (float) power;
		r[CPU_POWER] = (float) (power * 0.45);
		r[MEM_POWER] = (float) (power * 0.18);
		r[INLET] = (float) inlet;
		boolean hot = id % 2 == 0;
		r[OUTLET] = (float) (inlet + power / 20 + (hot ? 40 : 0));
		r[AIRFLOW] = (float) (20 + power / 10);
		r[CPU_UTIL] = (float) Math.max(0, Math.min(100, 100 * (power - base * 0.6) / (base * 0.8)));
		r[CPU_TEMP] = (float) (hot ? Math.min(CPU_TJ_MAX - 1, inlet + power * 0.45 * 0.3 + 60) : inlet + power * 0.45 * 0.3);
		return r;
	}

	/** Called every second: samples the nodes that are due and drops data past the deletion age; gives the new samples. */
	Map<Integer, float[]> tick(long now) {
		Map<Integer, float[]> taken = new HashMap<Integer, float[]>();
		int frequency = model.configInt("nodePowerSamplingFrequency", 60);
		if (frequency <= 0) {
			return taken;
		}
		long time = now / (frequency * 1000L) * frequency * 1000L;
		long keep = now - model.configInt("timeUntilNodeDataDeletion", 30) * 86400000L;
		for (int id : model.monitoredNodes()) {
			if (lastTime(Collections.singletonList(id)) < time) {
				float[] r = read(id, time, model.powerLimit(id, time), model.triggerTemp(id, time), model.disabledCores(id));
				r[INTERVAL] = frequency;
				taken.put(id, r);
			}
		}
		synchronized (this) {
			for (Map.Entry<Integer, float[]> e : taken.entrySet()) {
				TreeMap<Long, float[]> node = samples.get(e.getKey());
				if (node == null) {
					samples.put(e.getKey(), node = new TreeMap<Long, float[]>());
				}
				node.put(time, e.getValue());
			}
			for (TreeMap<Long, float[]> node : samples.values()) {
				node.headMap(keep).clear();
			}
		}
		return taken;
	}

	synchronized void forget(int id) {
		samples.remove(id);
	}

	synchronized long firstTime() {
		long first = Long.MAX_VALUE;
		for (TreeMap<Long, float[]> node : samples.values()) {
			if (!node.isEmpty()) {
				first = Math.min(first, node.firstKey());
			}
		}
		return first;
	}

	/** Time of the first sample of an entity's nodes, -1 when none. */
	long firstTime(int entity) {
		List<Integer> nodes = model.nodesUnder(entity);
		synchronized (this) {
			long first = -1;
			for (int id : nodes) {
				TreeMap<Long, float[]> node = samples.get(id);
				if (node != null && !node.isEmpty()) {
					first = first < 0 ? node.firstKey() : Math.min(first, node.firstKey());
				}
			}
			return first;
		}
	}

	/** Time of the latest sample of these nodes, -1 when none. */
	synchronized long lastTime(List<Integer> nodes) {
		long last = -1;
		for (int id : nodes) {
			TreeMap<Long, float[]> node = samples.get(id);
			if (node != null && !node.isEmpty()) {
				last = Math.max(last, node.lastKey());
			}
		}
		return last;
	}

	private SortedMap<Long, float[]> window(int id, long from, long to) {
		TreeMap<Long, float[]> node = samples.get(id);
		if (node == null || from > to) {
			return new TreeMap<Long, float[]>();
		}
		return node.subMap(from, false, to, true);
	}

	/**
	 * The value of a query or metric type (by its name) for an entity over the samples in (from, to]: -1
	 * when there is no sample or the devices do not measure it.
	 */
	float value(String type, int entity, long from, long to) {
		float value = sampled(type, entity, from, to);
		return Float.isNaN(value) ? -1 : value;
	}

	/** As value, but NaN when there is no sample (and -1 when the devices do not measure it). */
	private float sampled(String type, int entity, long from, long to) {
		List<Integer> nodes = model.nodesUnder(entity);
		float coolingMult = Float.parseFloat(model.config("coolingMult", "1"));
		synchronized (this) {
			return value(type, nodes, from, to, coolingMult);
		}
	}

	private float value(String type, List<Integer> nodes, long from, long to, float coolingMult) {
		// a group's power at one time is the sum over its nodes
		TreeMap<Long, float[]> sum = new TreeMap<Long, float[]>();
		List<float[]> all = new ArrayList<float[]>();
		List<float[]> perNode = new ArrayList<float[]>();
		double energy = 0;
		for (int id : nodes) {
			SortedMap<Long, float[]> w = window(id, from, to);
			if (w.isEmpty()) {
				continue;
			}
			// min, average, max power; average and max power limit
			float[] stats = new float[] { Float.MAX_VALUE, 0, -Float.MAX_VALUE, -1, -1 };
			float capSum = 0;
			int caps = 0;
			for (Map.Entry<Long, float[]> e : w.entrySet()) {
				float[] r = e.getValue();
				all.add(r);
				float[] s = sum.get(e.getKey());
				if (s == null) {
					sum.put(e.getKey(), s = new float[SIZE]);
				}
				for (int i = 0; i < SIZE; i++) {
					s[i] += r[i];
				}
				stats[0] = Math.min(stats[0], r[POWER]);
				stats[1] += r[POWER] / w.size();
				stats[2] = Math.max(stats[2], r[POWER]);
				energy += r[POWER] * r[INTERVAL] / 3600;
				if (r[CAP_REQUESTED] >= 0) {
					capSum += r[CAP_REQUESTED];
					stats[4] = Math.max(stats[4], r[CAP_REQUESTED]);
					caps++;
				}
			}
			stats[3] = caps == 0 ? -1 : capSum / caps;
			perNode.add(stats);
		}
		if (all.isEmpty()) {
			return Float.NaN;
		}
		switch (type) {
		case "MAX_PWR": return stat(sum.values(), POWER, 2);
		case "AVG_PWR": case "IT_EQPMNT_PWR": return stat(sum.values(), POWER, 1);
		case "MIN_PWR": return stat(sum.values(), POWER, 0);
		case "INS_PWR": return Math.round(sum.lastEntry().getValue()[POWER]);
		case "MAX_CPU_PWR": return stat(sum.values(), CPU_POWER, 2);
		case "AVG_CPU_PWR": return stat(sum.values(), CPU_POWER, 1);
		case "MIN_CPU_PWR": return stat(sum.values(), CPU_POWER, 0);
		case "MAX_MEM_PWR": return stat(sum.values(), MEM_POWER, 2);
		case "AVG_MEM_PWR": return stat(sum.values(), MEM_POWER, 1);
		case "MIN_MEM_PWR": return stat(sum.values(), MEM_POWER, 0);
		case "MAX_INLET_TEMP": return stat(all, INLET, 2);
		case "AVG_INLET_TEMP": return stat(all, INLET, 1);
		case "MIN_INLET_TEMP": return stat(all, INLET, 0);
		case "INLET_TEMPERATURE_SPAN": return stat(all, INLET, 2) - stat(all, INLET, 0);
		case "AVG_OUTLET_TEMP": return stat(all, OUTLET, 1);
		case "OUTLET_TEMP": return stat(all, OUTLET, 2);
		case "CPU_TEMP": return stat(all, CPU_TEMP, 2);
		case "CPU_TEMP_MARGIN": return CPU_TJ_MAX - stat(all, CPU_TEMP, 2);
		case "AIRFLOW": return stat(sum.values(), AIRFLOW, 1);
		case "CPU_UTIL": return stat(all, CPU_UTIL, 1);
		case "IT_EQPMNT_ENERGY": return Math.round(energy);
		case "AVG_COOLING_PWR":
			return Math.round(stat(sum.values(), POWER, 1) * coolingMult);
		case "TOTAL_MAX_PWR": return over(perNode, 2, 1);
		case "TOTAL_AVG_PWR": return over(perNode, 1, 1);
		case "TOTAL_MIN_PWR": return over(perNode, 0, 1);
		case "MAX_AVG_PWR": return over(perNode, 1, 2);
		case "MIN_AVG_PWR": return over(perNode, 1, 0);
		case "TOTAL_AVG_PWR_CAP": return over(perNode, 3, 1);
		case "TOTAL_MAX_PWR_CAP": return over(perNode, 4, 1);
		case "MAX_AVG_PWR_CAP": return over(perNode, 3, 2);
		default: return -1;
		}
	}

	/** kind 0 = min, 1 = average, 2 = max of one reading, rounded. */
	private static float stat(Iterable<float[]> rows, int index, int kind) {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE, total = 0;
		int n = 0;
		for (float[] r : rows) {
			min = Math.min(min, r[index]);
			max = Math.max(max, r[index]);
			total += r[index];
			n++;
		}
		return Math.round(kind == 0 ? min : kind == 1 ? total / n : max);
	}

	/** kind 0 = min, 1 = sum, 2 = max over the nodes of one per-node statistic, the absent (negative) ones skipped. */
	private static float over(List<float[]> perNode, int index, int kind) {
		float result = -1;
		for (float[] s : perNode) {
			if (s[index] >= 0) {
				result = result < 0 ? s[index] : kind == 0 ? Math.min(result, s[index]) : kind == 1 ? result + s[index] : Math.max(result, s[index]);
			}
		}
		return Math.round(result);
	}

	/**
	 * Points of a query over [from, to]: step seconds per point (aligned to the epoch, each point at the end of
	 * its step, none where no sample fell, so every type gives the same points); step <= 0 gives one point for
	 * the whole range, -1 when empty.
	 * Each long[] is {time ms, value}.
	 */
	List<long[]> points(String type, int entity, long from, long to, int step) {
		List<long[]> points = new ArrayList<long[]>();
		if (step <= 0) {
			points.add(new long[] { to, (long) value(type, entity, from - 1, to) });
			return points;
		}
		long size = step * 1000L;
		for (long end = (from / size + 1) * size; end - size < to; end += size) {
			float v = sampled(type, entity, Math.max(end - size, from - 1), Math.min(end, to));
			if (!Float.isNaN(v)) {
				points.add(new long[] { Math.min(end, to), (long) v });
			}
		}
		return points;
	}

	/**
	 * Policy history of a reading (CAP_REQUESTED, CAP_ACTUAL, THERMAL_TRIGGER) over [from, to]: its change
	 * points, -1 where no policy held; for a group the sum over its nodes.
	 */
	List<long[]> history(int index, int entity, long from, long to) {
		List<Integer> nodes = model.nodesUnder(entity);
		TreeMap<Long, Float> sum = new TreeMap<Long, Float>();
		synchronized (this) {
			for (int id : nodes) {
				for (Map.Entry<Long, float[]> e : window(id, from - 1, to).entrySet()) {
					float v = e.getValue()[index];
					Float s = sum.get(e.getKey());
					sum.put(e.getKey(), v < 0 ? (s == null ? -1 : s) : (s == null || s < 0 ? 0 : s) + v);
				}
			}
		}
		List<long[]> points = new ArrayList<long[]>();
		for (Map.Entry<Long, Float> e : sum.entrySet()) {
			long v = Math.round(e.getValue());
			if (points.isEmpty() || points.get(points.size() - 1)[1] != v) {
				points.add(new long[] { e.getKey(), v });
			}
		}
		return points;
	}
}
