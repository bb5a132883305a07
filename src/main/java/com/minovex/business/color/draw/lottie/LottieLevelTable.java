/*
 * Tracks which animation levels are still waiting on numbers. Each level starts with a set of
 * numbers, and numbers are struck out as they are filled. A level is reported exactly once, when
 * its set becomes empty, and is then dropped from the table. The table keeps the caller's sets and
 * shrinks them in place.
 */
package com.minovex.business.color.draw.lottie;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

final class LottieLevelTable {
    /**
     * One level: its position in the constructor's list and the numbers it still needs.
     */
    private static class LevelGroup {
        final int levelIndex;
        final Set<Integer> pendingNumbers;

        LevelGroup(int levelIndex, Set<Integer> pendingNumbers) {
            this.levelIndex = levelIndex;
            this.pendingNumbers = pendingNumbers;
        }
    }

    private final List<LevelGroup> groups;

    public LottieLevelTable(List<Set<Integer>> numberSets) {
        int size = numberSets.size();
        groups = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            groups.add(new LevelGroup(i, numberSets.get(i)));
        }
    }

    /**
     * Removes one number from every level that has it and returns, in ascending order, the indices
     * of the levels this emptied. With sets [{1,2},{3}], filling 2 returns [] and then filling 1
     * returns [0]. A level whose set was empty from the start is never reported here, because
     * remove returns false for it.
     */
    public List<Integer> markNumberFilled(int number) {
        if (groups == null) {
            return new LinkedList<>();
        }

        Iterator<LevelGroup> iterator = groups.iterator();
        List<Integer> unlockedLevels = new LinkedList<>();

        while (iterator.hasNext()) {
            LevelGroup levelGroup = iterator.next();
            Set<Integer> numbers = levelGroup.pendingNumbers;
            if (numbers.remove(number)) {
                if (numbers.isEmpty()) {
                    iterator.remove();
                    unlockedLevels.add(levelGroup.levelIndex);
                }
            }
        }

        return unlockedLevels;
    }

    /**
     * Batch form of markNumberFilled. Unlike that method, it also reports and drops levels whose
     * set was empty from the start. With [{}, {1,2}, {3}] and {1,3} it returns [0, 2]. A null or
     * empty batch returns an empty list and changes nothing.
     */
    public List<Integer> markNumbersFilled(Set<Integer> numbers) {
        if (groups == null || numbers == null || numbers.isEmpty()) {
            return new LinkedList<>();
        }

        Iterator<LevelGroup> iterator = groups.iterator();
        List<Integer> unlockedLevels = new LinkedList<>();

        while (iterator.hasNext()) {
            LevelGroup levelGroup = iterator.next();
            Set<Integer> levelNumbers = levelGroup.pendingNumbers;

            Iterator<Integer> levelNumberIterator = levelNumbers.iterator();
            while (levelNumberIterator.hasNext()) {
                Integer value = levelNumberIterator.next();
                if(numbers.contains(value)) {
                    levelNumberIterator.remove();
                }
            }

            if (levelNumbers.isEmpty()) {
                iterator.remove();
                unlockedLevels.add(levelGroup.levelIndex);
            }
        }

        return unlockedLevels;
    }
}
