/* Stand-in for the ad mediation SDK (com.ironsource.mediationsdk): only the members this project calls. Ad stand-in: no ad is ever ready, so the project's own ad source is used. */
package com.ironsource.mediationsdk.model;

/**
 * Only used as a parameter type; the project reads nothing from it.
 */
public class Placement {
}
