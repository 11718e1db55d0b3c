// Stand-in for the supply-chain report framework: a transform of a block's data, run in the order the block
// lists them.
package kd.bplat.scmc.report.core;

import kd.bos.algox.DataSetX;

public interface IDataXTransform {
    DataSetX doTransform(DataSetX srcData);
}
