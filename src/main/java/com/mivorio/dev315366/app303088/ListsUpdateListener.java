/*
 * Callback that receives the current list and the previous list whenever the lists change.
 */
package com.mivorio.dev315366.app303088;

import java.util.List;

public interface ListsUpdateListener {
  void onListsChanged(List currentList, List previousList);
}
