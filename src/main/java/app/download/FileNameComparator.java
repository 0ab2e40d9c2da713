package app.download;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Pattern;

public class FileNameComparator implements Comparator {
    // Orders files by the number before the first '-' in their names
    @Override
    public int compare(Object o1, Object o2) {

        File file1 = (File) o1;
        File file2 = (File) o2;

        // Each name must begin with a decimal long. For example, "12-3.fxdl" sorts as 12. Otherwise
        // parseLong throws NumberFormatException.
        String str1 = file1.getName().split(Pattern.quote("-"))[0];
        String str2 = file2.getName().split(Pattern.quote("-"))[0];

        long number1 = Long.parseLong(str1);
        long number2 = Long.parseLong(str2);

        int result;


        // Compares directly rather than subtracting, which avoids int overflow.
        if (number1 == number2) {
            result = 0;
        } else if (number1 < number2) {
            result = -1;
        } else {
            result = 1;
        }

        return result;
    }

    public FileNameComparator(ChunkDownloader scanner) {}
}
