// Stand-in for the host platform: the distributed DataSet engine; a job runs in-process (see JobSession).
package kd.bos.algox;

public class AlgoX {
    public static JobSession createSession(String name) {
        return new JobSession(name);
    }
}
