/*
 * Marker interface that only re-exposes the FTSConstant constants under this package.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.FTSConstant;

public interface FTSManageConstant extends FTSConstant{
}
