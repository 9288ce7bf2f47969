/*
 * Stand-in for the outside GUI designer's helper com.swtdesigner.ResourceManager, which no
 * package registry serves. It holds only the member this program calls.
 */
package com.swtdesigner;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ResourceManager {

	/** Images made on the current display, by class and path, so each file is loaded once. */
	private static final Map<String, Image> imagenes = new HashMap<>();

	/** The image of {@code clazz}'s resource {@code path}, made on the current display. */
	public static Image getImage(Class<?> clazz, String path) {
		String clave = clazz.getName() + '|' + path;
		Image image = imagenes.get(clave);
		if (image == null) {
			Display display = Display.getCurrent();
			try (InputStream in = clazz.getResourceAsStream(path)) {
				image = new Image(display, in);
			} catch (IOException e) {
				SWT.error(SWT.ERROR_IO, e);
			}
			if (imagenes.isEmpty())
				display.disposeExec(ResourceManager::liberar);
			imagenes.put(clave, image);
		}
		return image;
	}

	/** The images die with their display. */
	private static void liberar() {
		for (Image image : imagenes.values())
			image.dispose();
		imagenes.clear();
	}
}
