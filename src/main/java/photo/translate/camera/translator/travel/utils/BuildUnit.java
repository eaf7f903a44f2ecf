/*
 * Declares two integer project identifiers, both set to 1.
 */
package photo.translate.camera.translator.travel.utils;

public class BuildUnit
{
    public static final int PROJECT_REALTIMETRANSLATOR = 1;
    public static final int PROJECT_PICTURETRANSLATOR = 1;
}
