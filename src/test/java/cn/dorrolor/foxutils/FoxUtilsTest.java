package cn.dorrolor.foxutils;

import android.app.Application;
import android.content.Context;

import net.lingala.zip4j.exception.ZipException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.dorrolor.foxutils.json.JsonUtils;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.RegexUtils;
import cn.dorrolor.foxutils.tool.ZipUtils;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.entity.FacerDescription;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoxUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A face folder zipped as the DIY editor saves it, then unzipped and read as FacerEngin does. */
	@Test
	public void facePackageZipsAndUnzipsWithItsFolders() throws Exception {
		File face = tmp.newFolder("face");
		write(new File(face, "description.json"), "{\"title\":\"Plain\",\"is_protected\":true,\"build_int\":7}");
		new File(face, "images").mkdir();
		write(new File(face, "images/bg.png"), "png-bytes");
		File pkg = new File(tmp.getRoot(), "1.hf");
		ZipUtils.zip(face, pkg, false);

		File out = tmp.newFolder("out");
		ZipUtils.unzip(pkg, out);
		assertEquals("png-bytes", read(new File(out, "images/bg.png")));
		FacerDescription description = JsonUtils.parseFrom(new File(out, "description.json"), FacerDescription.class);
		assertEquals("Plain", description.title);
		assertTrue(description.is_protected);
		assertEquals(7, description.build_int);

		try {
			ZipUtils.unzip(pkg, new File(tmp.getRoot(), "missing"));
			fail("unzip into a missing folder must fail");
		} catch (ZipException expected) {
		}
		assertNull(JsonUtils.parseFrom(new File(out, "none.json"), FacerDescription.class));
	}

	/** The engines' FORMULA_PATTERN and RING_TYPE_PATTERN (DidaEngin, WatchmakerEngin). */
	@Test
	public void compareFindsFormulasAndNumberRings() {
		String formula = "(.+(\\+|\\-|\\*|/|%|\\^|>|<|>=|<=|==).+)|(\\d\\+\\+)|(\\d\\-\\-)|(math\\..+)";
		String ringType = "\\d+\\-\\d+$";
		assertTrue(RegexUtils.compare("5*30", formula));
		assertTrue(RegexUtils.compare("math.floor(12.5)", formula));
		assertTrue(RegexUtils.compare("85>50 and 255 or 0", formula));
		assertFalse(RegexUtils.compare("255", formula));
		assertFalse(RegexUtils.compare("-10", formula));
		assertTrue(RegexUtils.compare("1-12", ringType));
		assertTrue(RegexUtils.compare("0-59", ringType));
		assertFalse(RegexUtils.compare("I-XII", ringType));
		assertFalse(RegexUtils.compare("1-12a", ringType));
	}

	/** The list caches: fresh within the cache time, stale after it, gone when removed. */
	@Test
	public void cacheExpiresAfterItsCacheTime() {
		Context context = RuntimeEnvironment.getApplication();
		CacheUtils cacheUtils = new CacheUtils(context);
		cacheUtils.setCacheTime(2 * 60 * 60 * 1000L);
		assertFalse(cacheUtils.isExistDataCache("watch_face_index.cache"));
		assertNull(cacheUtils.readObject("watch_face_index.cache"));

		WeatherToday.WeatherTodayData data = new WeatherToday.WeatherTodayData();
		data.city = "Oslo";
		cacheUtils.saveObject(new WeatherToday(data), "watch_face_index.cache");
		assertTrue(cacheUtils.isExistDataCache("watch_face_index.cache"));
		assertFalse(cacheUtils.isCacheDataFailure("watch_face_index.cache"));
		assertEquals("Oslo", ((WeatherToday) new CacheUtils(context).readObject("watch_face_index.cache")).data.city);

		File file = context.getFileStreamPath("watch_face_index.cache");
		file.setLastModified(System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
		assertTrue(cacheUtils.isCacheDataFailure("watch_face_index.cache"));

		cacheUtils.removeCache("watch_face_index.cache");
		assertFalse(cacheUtils.isExistDataCache("watch_face_index.cache"));
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
