package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

/** Rules of helpers that the upload and list screens rest on. */
class HelperRulesTest {

    @Test
    fun md5TextGivesTheHexDigestUsedForUploadChecks() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Text("abc"))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5Text(""))
    }

    @Test
    fun md5OfFileKeepsTheLeadingZeroOfTheDigest() {
        val file = java.io.File.createTempFile("clip", ".txt").apply { writeText("clip 10"); deleteOnExit() }
        assertEquals("01CC6988FEC2BAEECFF46C7BFD8D5388", Md5Util.md5OfFile(file))
    }

    @Test
    fun circledNumbersCoverOneToFiftyAndFallBackToParentheses() {
        assertEquals("\u2460", 1.toCircledNumber())
        assertEquals("\u2473", 20.toCircledNumber())
        assertEquals("\u3251", 21.toCircledNumber())
        assertEquals("\u32BF", 50.toCircledNumber())
        assertEquals("(0)", 0.toCircledNumber())
        assertEquals("(51)", 51.toCircledNumber())
    }
}
