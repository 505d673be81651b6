/* Stand-in for the host platform, which is not available here: the directory module as the factory of modules hands it: users by id. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;

public interface IBaseDirectoryModule {

	IUser getUser(IStorageKey id);

	IStorageKey convertId(String id);
}
