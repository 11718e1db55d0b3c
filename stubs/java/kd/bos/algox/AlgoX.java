// Stand-in for the host platform: the entry of the distributed algo jobs: a new job session.
package kd.bos.algox;

public final class AlgoX {
    private AlgoX() {
    }

    public static JobSession createSession(String name) {
        return new JobSession(name);
    }
}
