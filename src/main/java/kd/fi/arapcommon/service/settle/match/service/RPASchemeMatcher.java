package kd.fi.arapcommon.service.settle.match.service;

/**
 * The matcher of a scheme run by a robot (RPA): by the scheme's match fields, as {@link SchemeMatcher}.
 */
public class RPASchemeMatcher extends SchemeMatcher {
}
