/*
 * Predicate that decides whether a given Statistic matches.
 */
package com.renrero.next.statistics;

public interface StatisticFilter {
    boolean matches(Statistic statistic);
}
