/*
 * Builds and holds the coloring state of a picture from three inputs: areas keyed by color id, the
 * color ids grouped under each region id, and a list of color tasks. init must run first. It fills
 * a RegionIndex with the fixed lookups, and a RegionData with each region's set of finished color
 * ids, the set of fully finished regions and a map of still-pending color entries. filterRegion
 * then checks both objects to split a region's color ids into finished and unfinished ones.
 * Callers update progress through RegionData's markComplete and removePending.
 */
package com.minovex.color.fill.data.core;

import android.util.SparseArray;

import com.minovex.color.fill.data.core.task.ColorTask;
import com.debug.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColorDataCore {
	/**
	 * Both fields stay null until init succeeds; init returns early on null input without setting
	 * them, so the getters below return null before that.
	 */
	private RegionIndex colorData;
	private RegionData regionData;


	public RegionIndex getRegionIndex() {
		return colorData;
	}

	public RegionData getFillState() {
		return regionData;
	}

	/**
	 * Walks the region's full color-id set from RegionIndex and keeps the ids that are
	 * (needComplete true) or are not (false) in the region's finished set, returning null for a
	 * region id RegionIndex does not know. init gives every region in RegionIndex a finished set,
	 * possibly empty, so completeSet is non-null whenever allIdSet is. Example: for ids {1,2,3}
	 * with 2 finished, the result is {2} or {1,3}.
	 */
	public Set<Integer> filterRegion(int regionId, boolean needComplete) {
		Set<Integer> allIdSet = colorData.getRegionIds(regionId);
		if (allIdSet == null)
			return null;
		Set<Integer> completeSet = regionData.getRegionIds(regionId);
		Set<Integer> preShow = new HashSet<>();
		Iterator<Integer> it = allIdSet.iterator();
		while (it.hasNext()) {
			Integer tmp = it.next();
			if (needComplete) {
				if (completeSet.contains(tmp))
					preShow.add(tmp);
			} else {
				if (!completeSet.contains(tmp))
					preShow.add(tmp);
			}
		}
		return preShow;
	}

	/**
	 * Every area starts out pending. Each color id that has a task then leaves pending and joins
	 * its region's finished set, and a region is marked complete once all of its color ids have
	 * tasks.
	 */
	public void init(HashMap<Integer, Area> allColorData, HashMap<Integer, Set<Integer>> dataIdSets, List<ColorTask> taskList) {
		Logger.debug("ColorDataCore", "init");
		if (dataIdSets == null || allColorData == null) {
			Logger.error("ColorDataCore", "null data");
			return;
		}
		SparseArray<Area> colorDataMap = new SparseArray<>();
		SparseArray<Set<Integer>> dataSets = new SparseArray<>();
		SparseArray<Set<Integer>> completeIdSets = new SparseArray<>();
		HashSet<Integer> completeSet = new HashSet<>();
		HashMap<Integer, RegionEntry> unCompleteSet = new HashMap<>();
		for (Map.Entry<Integer, Area> entry : allColorData.entrySet()) {
			int tmpId = entry.getKey();
			Area tmpData = entry.getValue();
			colorDataMap.put(tmpId, tmpData);
			RegionEntry regionEntry = new RegionEntry();
			regionEntry.colorData = tmpData;
			unCompleteSet.put(tmpId, regionEntry);
		}
		HashMap<Integer, Integer> tmpTask = new HashMap<>();
		int task_size = taskList == null ? 0 : taskList.size();
		for (int i = 0; i < task_size; i++) {
			ColorTask tmpTaskEntry = taskList.get(i);
			// Only the low 24 bits of areaId form the key, so an areaId of 0x01000005 matches
			// color id 5.
			tmpTask.put(tmpTaskEntry.areaId & 0xffffff, tmpTaskEntry.color);
		}

		for (Map.Entry<Integer, Set<Integer>> entry : dataIdSets.entrySet()) {
			int regionId = entry.getKey();
			Set<Integer> regionSet = entry.getValue();
			// SparseArray.append is cheapest when keys arrive in ascending order, but it still
			// stores out-of-order keys correctly.
			dataSets.append(regionId, regionSet);
			Set<Integer> completeColorId = new HashSet<>();
			completeIdSets.append(regionId, completeColorId);

			for (Integer colorId : regionSet) {
				// A color id that is in the region set but not in allColorData has no entry and is
				// skipped; if a color id appears under several regions, the region iterated last
				// sets regionId.
				RegionEntry tmp = unCompleteSet.get(colorId);
				if (tmp != null)
					tmp.regionId = regionId;
				// With no tasks, every color stays pending and no region is marked complete.
				if (task_size > 0 && tmpTask.containsKey(colorId)) {
					completeColorId.add(colorId);
					unCompleteSet.remove(colorId);
				}
			}
			if (task_size > 0) {
				int total = regionSet.size();
				// An empty region set also matches here (0 == 0), so such a region counts as
				// complete whenever any task exists.
				if (completeColorId.size() == total)
					completeSet.add(regionId);
			}
		}
		colorData = new RegionIndex(colorDataMap, dataSets);
		regionData = new RegionData(completeIdSets, completeSet, unCompleteSet);
	}

	/**
	 * Pending entry for one color area; regionId stays -1 when the color id is in no region set.
	 */
	public static class RegionEntry {
		public Area colorData = null;
		public int regionId = -1;
	}

	/**
	 * 该类实现存储并获取区域/颜色区域的原始数据
	 */
	public static class RegionIndex {
		/**
		 * 存储Area对象，根据其id获取
		 */
		final SparseArray<Area> colorDataMap;
		/**
		 * color Area类型集合, 根据region id 获取集合中包含的color id
		 */
		public final SparseArray<Set<Integer>> regionIdSets;

		RegionIndex(SparseArray<Area> colorDataMap, SparseArray<Set<Integer>> dataSets) {
			this.colorDataMap = colorDataMap;
			this.regionIdSets = dataSets;
		}

		public Area getColorData(int colorId) {
			return colorDataMap.get(colorId);
		}

		/**
		 * Counts regions, not color areas.
		 */
		public int getBlockCount() {
			return regionIdSets.size();
		}

		public Set<Integer> getRegionIds(int regionId) {
			return regionIdSets.get(regionId);
		}

		public SparseArray<Area> getColorDataMap() {
			return colorDataMap;
		}

		public int countRegionIds(int regionId) {
			Set<Integer> idSet = regionIdSets.get(regionId);
			return idSet == null ? 0 : idSet.size();
		}
	}

	/**
	 * 该类实现存储并获取完成区域相关数据
	 */
	public static class RegionData {
		public final SparseArray<Set<Integer>> colorIds;

		/**
		 * 已经完成了染色的color区域
		 */
		final HashSet<Integer> completeRegions;

		/**
		 * 未完成的, 根据colorEntryId 获取 该Id对应的color Entry对象，
		 * 用于判断该区域还未染色的Color区域
		 */
		final HashMap<Integer, RegionEntry> pending;

		RegionData(SparseArray<Set<Integer>> completeColorId, HashSet<Integer> completeSet, HashMap<Integer, RegionEntry> unCompleteSet) {
			this.colorIds = completeColorId;
			this.completeRegions = completeSet;
			this.pending = unCompleteSet;
		}

		/**
		 * Copies the complete region ids into an array in HashSet iteration order, which is
		 * unspecified.
		 */
		public int[] getCompleteIds() {
			if (completeRegions == null)
				return null;
			int[] rets = new int[completeRegions.size()];
			Iterator<Integer> it = completeRegions.iterator();
			int index = 0;
			while (it.hasNext()) {
				int tmp = it.next();
				rets[index++] = tmp;
			}
			return rets;
		}

		public HashMap<Integer, RegionEntry> getRegionEntries() {
			return pending;
		}

		public Set<Integer> getRegionIds(int regionId) {
			return colorIds.get(regionId);
		}

		/**
		 * Returns a new HashSet, so callers can change it without touching the stored finished
		 * ids.
		 */
		public Set<Integer> copyRegionIds(int regionId) {
			Set<Integer> rets = getRegionIds(regionId);
			if (rets == null)
				return null;
			return new HashSet<>(rets);
		}

		public int countRegionIds(int regionId) {
			if (colorIds == null)
				return 0;
			Set<Integer> idSet = colorIds.get(regionId);
			if (idSet == null)
				return 0;
			return idSet.size();
		}

		public boolean containsId(int regionId, int id) {
			return colorIds.get(regionId).contains(id);
		}

		public void markComplete(int regionId) {
			completeRegions.add(regionId);
		}

		public void removePending(int regionId) {
			pending.remove(Integer.valueOf(regionId));
		}

		public int completeCount() {
			return completeRegions.size();
		}

	}
}
