package app.ads;

/** Part of FileUtils while the areas are written apart; merged into FileUtils afterwards. */
public class FileUtilsFiles2 {
}
