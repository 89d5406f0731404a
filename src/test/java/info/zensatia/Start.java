package info.zensatia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.CatalogServer;

/**
 * Starts the app as a phone would, on the catalog server stand-in, and writes what its window
 * shows to target/biblioteka.png. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The native graphics look up their NIO classes on first use; on AQuery's threads that can fail.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		CatalogServer server = new CatalogServer("stubs/server/catalogs.txt");
		Biblioteka.mainurl = server.url();
		GridView grid = BibliotekaTest.grid(BibliotekaTest.open());
		BibliotekaTest.await(() -> IntStream.range(0, 5)
				.allMatch(i -> grid.getChildAt(i).findViewById(R.id.progressBar1).getVisibility() == View.GONE));
		View window = grid.getRootView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/biblioteka.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}
}
