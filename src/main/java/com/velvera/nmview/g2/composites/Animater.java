/*
 * Plays a multi-frame image loaded with SWT's ImageLoader on this composite. A daemon thread draws
 * each frame into an off-screen image and copies the result through a GC bound to the composite.
 * setFigure must come before animate, because the thread is built from the loaded frames, and no
 * thread is made for fewer than two frames. The animating flag is shared: the thread sets it when
 * it starts and clears it in its finally block, and stop clears it and interrupts the thread.
 */
package com.velvera.nmview.g2.composites;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;

public class Animater extends Composite {
	private Thread animateThread;
	private ImageLoader imageLoader;
	private ImageData[] imageDataArray;
	private Image drawImage;
	private GC drawGC;
	private Color background;
	
	/**
	 * Volatile because stop writes it from the caller's thread while the animation thread reads it
	 * on each pass.
	 */
	private volatile boolean animating = false;

	public Animater(Composite parent, int style) {
        super(parent, style);
        imageLoader = new ImageLoader();
        // Every finished frame reaches the screen through this GC.
        drawGC = new GC(this);
        background = parent.getBackground();
    }
	
	public void animate() {
		// createThread also starts the thread, so after a first call the isAlive check below
		// normally finds it running and does not start it again.
		if (animateThread == null) {
			createThread();
		}
		if(animateThread != null)
		{
			if (!animateThread.isAlive()) {
				animateThread.start();
			}
		}
    }
	
	private void createThread() {
        // With fewer than two frames animateThread stays null, so animate does nothing further.
        if (imageDataArray.length <= 1) return;
        animateThread = new Thread("Animating - Animated") { //$NON-NLS-1$
            public void run() {
                // Create an off-screen image to draw on, and a GC to draw with.
                // Both are disposed after the animation.
                Image offScreenImage = new Image(getDisplay(), imageLoader.logicalScreenWidth, imageLoader.logicalScreenHeight);
                GC offScreenImageGC = new GC(offScreenImage);
                // Fill the off-screen image with the background color of the canvas.
                offScreenImageGC.setBackground(background);
                offScreenImageGC.fillRectangle(0, 0, imageLoader.logicalScreenWidth, imageLoader.logicalScreenHeight);
                try {
                    // Create the first image and draw it on the off-screen image.
                    int imageDataIndex = 0;
                    ImageData imageData = imageDataArray[imageDataIndex];
                    if (drawImage != null && !drawImage.isDisposed()) {
                    	drawImage.dispose();
                    }
                    drawImage = new Image(getDisplay(), imageData);
                    offScreenImageGC.drawImage(
                        drawImage, 
                        0, 
                        0,
                        imageData.width,
                        imageData.height,
                        imageData.x,
                        imageData.y,
                        imageData.width,
                        imageData.height);

                    // Now loop through the images, creating and drawing each one
                    // on the off-screen image before drawing it on the canvas.
                    int repeatCount = imageLoader.repeatCount;
                    // The local repeatCount counts the remaining passes; a loader count of 0 means
                    // loop forever.
                    animating = true;
                    while (animating) {
                    	
                        // Once a positive count runs out no more frames are drawn, and the loop
                        // exits only when animating is cleared.
                        if (imageLoader.repeatCount == 0 || repeatCount > 0) {
                            // Check the disposal method of the current image.
                            switch (imageData.disposalMethod) {
                                case SWT.DM_FILL_BACKGROUND: {
                                    // Fill with the background color before drawing.
                                    Color bgColor = null;
                                    offScreenImageGC.setBackground(bgColor != null ? bgColor : background);
                                    offScreenImageGC.fillRectangle(imageData.x, imageData.y, imageData.width, imageData.height);
                                    break;
                                }
                                case SWT.DM_FILL_PREVIOUS: {
                                    // Restore the previous image before drawing.
                                    offScreenImageGC.drawImage(
                                        drawImage, 
                                        0, 
                                        0, 
                                        imageData.width, 
                                        imageData.height, 
                                        imageData.x,
                                        imageData.y, 
                                        imageData.width,
                                        imageData.height);
                                    break;
                                }
                            }
                            // Wraps back to frame 0 after the last frame; with 3 frames the order
                            // is 1, 2, 0, 1, 2, because frame 0 was drawn only off-screen before
                            // the loop.
                            imageDataIndex = (imageDataIndex + 1) % imageDataArray.length;
                            imageData = imageDataArray[imageDataIndex];
                            // The previous frame's image is freed before the next one is created,
                            // so one frame image is held at a time.
                            drawImage.dispose();
                            drawImage = new Image(getDisplay(), imageData);
                            offScreenImageGC.drawImage(
                                drawImage, 
                                0, 
                                0, 
                                imageData.width, 
                                imageData.height, 
                                imageData.x, 
                                imageData.y, 
                                imageData.width, 
                                imageData.height);
                            drawGC.drawImage(offScreenImage, 0, 0);

                            // Sleep for the specified delay time (adding commonly-used slow-down fudge factors).
                            try {
                            	// delayTime is in hundredths of a second: 0 gives 0 then 30 ms, 1
                            	// gives 10 then 40 ms, 2 gives 20 then 30 ms, and 5 stays 50 ms,
                            	// so no frame waits less than 30 ms.
                            	int ms = imageData.delayTime * 10;
                                if (ms < 20) ms += 30;
                                if (ms < 30) ms += 10;
                                // An interrupt from stop cuts the sleep short; the exception is
                                // ignored and the while test then sees the cleared flag.
                                Thread.sleep(ms);
                            } catch (InterruptedException e) { }
                            
                            // if we have just drawn the last image, decrement the repeat count and start again.
                            if (imageDataIndex == imageDataArray.length - 1) {
                                repeatCount--;
                            }
                            
                        }
                    } // while animater has not been stopped
                } 
                catch (SWTException e) {
			// SWT exceptions end the animation quietly
		} 
		finally {
                	// Runs whether the loop ended through stop or an SWTException, freeing the
                	// off-screen image, its GC and the last frame image.
                	animating = false;
                	if (offScreenImage != null && !offScreenImage.isDisposed()) offScreenImage.dispose();
					if (offScreenImageGC != null && !offScreenImageGC.isDisposed()) offScreenImageGC.dispose();
                    if (drawImage != null && !drawImage.isDisposed()) drawImage.dispose();
                }

            }
        };
        animateThread.setDaemon(true);
        animateThread.start();
    }
	
	public void setFigure(InputStream is) {
        // ImageLoader.load also sets the logical screen size and the repeat count that the thread
        // reads.
        imageDataArray = imageLoader.load(is);
	}
	
	public void setFigure(String filename) {
        imageDataArray = imageLoader.load(filename);
	}
	
	public void stop()
	{
		animating = false;
		if(animateThread != null)
		{
			animateThread.interrupt();
			// Clearing the reference makes the next animate call build and start a fresh thread.
			animateThread = null;
		}
	}

}
