/*
 * Sorts an object array in place with a caller-supplied Comparator, without recursion, and does
 * not keep equal elements in their original order. sort_acro6 partitions around the middle element
 * and keeps pending ranges in two parallel int arrays, handing small ranges to selectionSort; both
 * move elements only through swap.
 */
package com.adobe.pdfjt.core.util;

import java.util.Comparator;

public final class QuickSort2 {
    // Iterative quicksort with an explicit stack; partitions of 8 or fewer elements are finished by selection sort.
    public static void sort_acro6(Object[] a, Comparator c) {
        // Parallel stacks of pending range bounds; sp is the next free slot.
        int[] stack_lo = new int[30];
        int[] stack_hi = new int[30];
        if (a.length < 2) {
            return;
        }
        int sp = 0;
        int lo = 0;
        int hi = a.length - 1;
        partition:
        while (true) {
            int N = (hi - lo) + 1;
            if (N > 8) {
                // Moving the middle element to lo as the pivot keeps already sorted input from
                // splitting into a lopsided range.
                swap(a, lo + (N / 2), lo);
                int i = lo;
                int j = hi + 1;
                // i stops at the first element greater than the pivot and j at the first element
                // less than it; while they have not crossed, the pair is swapped below and both
                // scans resume.
                while (true) {
                    do {
                        i++;
                    } while (i <= hi && c.compare(a[i], a[lo]) <= 0);
                    do {
                        j--;
                    } while (j > lo && c.compare(a[j], a[lo]) >= 0);
                    // Once the scans cross, the pivot goes to j, leaving lo..j-1 at most the pivot
                    // and i..hi at least it; any elements between j and i equal the pivot and are
                    // already in place.
                    if (j < i) {
                        swap(a, lo, j);
                        // Pushes the larger side and keeps partitioning the smaller one, which
                        // holds the stack depth near log2 of the length. Example: lo=0, j=5, i=6,
                        // hi=20 gives 4 < 14, so 6..20 is pushed and 0..4 continues.
                        if ((j - 1) - lo >= hi - i) {
                            if (lo + 1 < j) {
                                stack_lo[sp] = lo;
                                stack_hi[sp] = j - 1;
                                sp++;
                            }
                            if (i < hi) {
                                lo = i;
                                continue partition;
                            }
                        } else {
                            if (i < hi) {
                                stack_lo[sp] = i;
                                stack_hi[sp] = hi;
                                sp++;
                            }
                            if (lo + 1 < j) {
                                hi = j - 1;
                                continue partition;
                            }
                        }
                        // Both sides have fewer than two elements, so the next range comes from
                        // the stack.
                        break;
                    }
                    swap(a, i, j);
                }
            } else {
                selectionSort(a, lo, hi, c);
            }
            sp--;
            if (sp < 0) {
                return;
            }
            lo = stack_lo[sp];
            hi = stack_hi[sp];
        }
    }

    /**
     * Repeatedly moves the largest element of lo..hi to hi and shrinks hi. On ties the first
     * maximum found is moved, so equal elements can change order.
     */
    static void selectionSort(Object[] a, int lo, int hi, Comparator c) {
        while (hi > lo) {
            int maxj = lo;
            for (int j = lo + 1; j <= hi; j++) {
                if (c.compare(a[j], a[maxj]) > 0) {
                    maxj = j;
                }
            }
            swap(a, maxj, hi);
            hi--;
        }
    }

    static void swap(Object[] a, int i, int j) {
        if (i != j) {
            Object t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }
}
