/* Stand-in for the host platform, which is not available here: a rendition attached to a library file (a thumbnail, say); the stand-in's library makes none. */
package com.galtefen.webdrive.om;

public class AttachedContentNode {
}
