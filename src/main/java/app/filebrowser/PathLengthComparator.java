/*
 * Orders File objects by the length of their absolute path. With true passed in, shorter paths
 * sort first, so "/a" against "/ab" gives -1; with false the order flips.
 */
package app.filebrowser;

import java.io.File;
import java.util.Comparator;

public final class PathLengthComparator implements Comparator
{
	public PathLengthComparator(boolean dsc)
	{
		ascending = dsc;
	}
	
	@Override
	public int compare(Object p1, Object p2)
	{
		File f1 = (File) p1;
		File f2 = (File) p2;
		int len1 = f1.getAbsolutePath().length();
		int len2 = f2.getAbsolutePath().length();
		
		return (len1 == len2) ? 0 : (ascending ? (len1 > len2) : (len1 < len2)) ? 1 : -1;
	}
	
	public final boolean ascending;
}
