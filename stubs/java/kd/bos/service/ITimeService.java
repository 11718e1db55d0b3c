// Stand-in for the host platform: the time service a view gives to filters (relative dates).
package kd.bos.service;

public interface ITimeService {
    java.util.Date getCurrentSystemTime();
}
