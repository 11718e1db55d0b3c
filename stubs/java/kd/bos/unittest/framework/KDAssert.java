// Stand-in for the host platform: the host's assertions, the same as JUnit's.
package kd.bos.unittest.framework;

import org.junit.Assert;

public class KDAssert extends Assert {
    protected KDAssert() {
    }
}
