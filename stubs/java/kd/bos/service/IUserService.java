// Stand-in for the host platform: the user service a view gives to filters (the current user).
package kd.bos.service;

public interface IUserService {
    long getCurrentUserId();
}
