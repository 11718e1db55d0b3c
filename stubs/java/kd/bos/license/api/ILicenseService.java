// Stand-in for the host platform: the licence service; its mode type tells a single-organisation (1) from a
// multi-organisation (2) deployment. It grants nothing.
package kd.bos.license.api;

public interface ILicenseService {
    int getModeType();
}
