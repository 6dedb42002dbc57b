/*
 * Ranks apps by recent use, each time the lists change.
 */
package com.mivorio.dev315366.app303088;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RankSorter implements ListsUpdateListener {
	private final Map scores;
	final AppList owner;

	private RankSorter(AppList owner) {
		this.owner = owner;
		scores = new HashMap();
	}

	RankSorter(AppList owner, byte unused) {
		this(owner);
	}

	@Override
	public final void onListsChanged(List apps, List history) {
		// First each app's weight is reset to 0 and the app is indexed by package name; if two
		// apps share a package, the later one replaces the earlier in the map.
		Map byPackage = scores;
		byPackage.clear();
		int size = apps.size();
		for (int index = 0; index < size; index++) {
			WeightedResolveInfo app = (WeightedResolveInfo) apps.get(index);
			app.weight = 0.0F;
			byPackage.put(app.resolveInfo.activityInfo.packageName, app);
		}
		// Newest history entries count most; each older match counts 5% less.
		int index = history.size() - 1;
		float factor = 1.0F;
		while (index >= 0) {
			ActivityTimeWeight entry = (ActivityTimeWeight) history.get(index);
			WeightedResolveInfo app = (WeightedResolveInfo) byPackage.get(entry.activity.getPackageName());
			// History entries whose package is not in the list are skipped and do not lower the
			// factor. For example, history [A 2, B 1, A 4] gives A 4 + 2·0.9025 = 5.805 and B
			// 0.95.
			if (app != null) {
				app.weight += entry.weight * factor;
				factor *= 0.95F;
			}
			index--;
		}
		// The list is sorted in place using WeightedResolveInfo's own natural ordering.
		Collections.sort(apps);
	}
}
