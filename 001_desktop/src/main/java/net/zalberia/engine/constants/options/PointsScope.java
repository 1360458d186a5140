package net.zalberia.engine.constants.options;

/**
 * Narrows which points of a force or category are added up. A null scope means the whole total;
 * that is the only scope the callers use so far, so the narrower scopes are left to the points
 * calculation.
 */
public enum PointsScope {
	;
}
