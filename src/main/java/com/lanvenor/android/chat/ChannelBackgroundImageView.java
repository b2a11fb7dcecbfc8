/*
 * Draws a background drawable over the whole view, laid out by the mode in the lowest four bits of
 * imageFlag and scaled by the factor in the bits above them. The view size comes from
 * onSizeChanged and the image size from the drawable's intrinsic size times density. After the
 * image, an optional translucent overlay covers the view. Only setImage calls invalidate; the
 * flag, density and overlay setters take effect on the next redraw.
 */
package com.lanvenor.android.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanvenor.android.image.DrawableHolder;

public class ChannelBackgroundImageView extends View implements DrawableHolder {

  private int viewWidth = 0;

  private int viewHeight = 0;

  private Drawable image;

  private int imageFlag;

  private float density = 1.0f;

  private Paint overlayPaint = new Paint();

  /**
   * -1 means no overlay, so opaque white, whose int value is also -1, turns the overlay off.
   */
  private int overlayColor = -1;

  private boolean overlayEnabled = false;

  public ChannelBackgroundImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ChannelBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setOverlayEnabled(boolean enabled) {
    this.overlayEnabled = enabled;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (image != null) {
      // the bits above the lowest four hold a size factor, the lowest four the alignment mode
      float factor = (imageFlag >> 4) > 0 ? (float) (imageFlag >> 4) : 1.0f;
      // Example: imageFlag 0x24 gives factor 2 and mode 4; a factor of 0 in the upper bits is
      // treated as 1.
      int imgWidth = (int) (image.getIntrinsicWidth() * density);
      int imgHeight = (int) (image.getIntrinsicHeight() * density);
      switch (imageFlag & 0x0f) {
        default:
        case 0:
          // Modes 0 and any unlisted ones stretch the image to the full view.
          image.setBounds(0, 0, viewWidth, viewHeight);
          image.draw(canvas);
          break;
        case 4: {
          // Centered, e.g. view 1000x800 and image 200x100 with factor 2 gives a 400x200 image at
          // left 300, top 300.
          int left = (int) ((viewWidth - imgWidth * factor) / 2);
          int top = (int) ((viewHeight - imgHeight * factor) / 2);
          image.setBounds(left, top,
              (int) (left + imgWidth * factor),
              (int) (top + imgHeight * factor));
          image.draw(canvas);
          break;
        }
        // Mode 12 centers horizontally at the top, mode 5 aligns top-right, and mode 11 centers at
        // the bottom.
        case 12: {
          int left = (int) ((viewWidth - imgWidth * factor) / 2);
          image.setBounds(left, 0,
              (int) (left + imgWidth * factor),
              (int) (0 + imgHeight * factor));
          image.draw(canvas);
          break;
        }
        case 5: {
          int left = (int) (viewWidth - imgWidth * factor);
          image.setBounds(left, 0,
              (int) (left + imgWidth * factor), (int) (imgHeight
                  * factor));
          image.draw(canvas);
          break;
        }
        case 11: {
          int left = (int) ((viewWidth - imgWidth * factor) / 2);
          int top = (int) (viewHeight - imgHeight * factor);
          image.setBounds(left, top,
              (int) (left + imgWidth * factor), (int) (top
                  + imgHeight * factor));
          image.draw(canvas);
          break;
        }
        case 1:
        case 9:
          // Tiles start at the top-left corner; tiles in the last row and column are cut off by
          // the view edge.
          for (int i = 0; i < viewHeight; i += imgHeight * factor) {
            for (int j = 0; j < viewWidth; j += imgWidth * factor) {
              image.setBounds(j, i, (int) (j + imgWidth * factor),
                  (int) (i + imgHeight * factor));
              image.draw(canvas);
            }
          }
          break;
        case 2:
          // Rows start alternately at 0 and at minus half a tile width, so the first tile of every
          // second row sticks out past the left edge.
          int widthOffset = 0;
          for (int i = 0; i < viewHeight; i += imgHeight * factor) {
            for (int j = widthOffset; j < viewWidth; j += imgWidth * factor) {
              image.setBounds(j, i, (int) (j + imgWidth * factor),
                  (int) (i + imgHeight * factor));
              image.draw(canvas);
            }
            // every second row is shifted by half an image width
            widthOffset = (widthOffset == 0 ? (int) (-imgWidth * factor / 2) : 0);
          }
          break;
        case 3:
          int heightOffset = 0;
          for (int i = 0; i < viewWidth; i += imgWidth * factor) {
            for (int j = heightOffset; j < viewHeight; j += imgHeight
                * factor) {
              image.setBounds(i, j, (int) (i + imgWidth * factor), (int) (j + imgHeight * factor));
              image.draw(canvas);
            }
            // every second column is shifted by half an image height
            heightOffset = (heightOffset == 0 ? (int) (-imgHeight * factor / 2) : 0);
          }
          break;
        case 6:
        case 10:
          // Height of the image scaled to the view width, rounded to nearest; if it is shorter
          // than the view, the image is scaled to the view height instead so it covers the view,
          // e.g. view 1000x800 and image 200x100 give 500, then width 1600 and height 800,
          // centered at left -300.
          int calcHeight = Math.max(viewWidth * imgHeight + (imgWidth >> 1), 1) / imgWidth;
          int calcWidth;
          if (calcHeight < viewHeight) {
            calcWidth = (imgWidth * viewHeight + (imgHeight >> 1)) / imgHeight;
            calcHeight = viewHeight;
          } else {
            calcWidth = viewWidth;
          }

          // Factor 2 anchors the covered image to the top-right corner instead of centering it.
          if (factor == 2.0f) {
            image.setBounds(
                viewWidth - calcWidth,
                0,
                viewWidth,
                calcHeight);
            image.draw(canvas);
          } else {
            image.setBounds(
                (viewWidth - calcWidth) / 2,
                (viewHeight - calcHeight) / 2,
                ((viewWidth - calcWidth) / 2) + calcWidth,
                ((viewHeight - calcHeight) / 2) + calcHeight);
            image.draw(canvas);
          }
          break;
        case 8:
          // Fills the view width with the height scaled to match; factor 2 aligns the image to the
          // top, factor 3 to the bottom, others center it, e.g. view 1000x800 and image 200x100
          // give height 500 and offset 150.
          int height = Math.max(imgHeight * viewWidth + (imgWidth >> 1), 1) / imgWidth;
          int offset = 0;
          if (factor == 2.0f) {
            offset = 0;
          } else if (factor == 3.0f) {
            offset = viewHeight - height;
          } else {
            offset = (viewHeight - height) / 2;
          }
          image.setBounds(0, 0 + offset, viewWidth, height + offset);
          image.draw(canvas);
          break;

        case 7:
          // Fits the whole image inside the view, e.g. image 100x200 in view 1000x800 first gives
          // height 2000, which is too tall, so it becomes 400x800 centered at left 300.
          int fitHeight = Math.max(viewWidth * imgHeight + (imgWidth >> 1), 1) / imgWidth;
          int fitWidth;
          if (fitHeight > viewHeight) {
            fitWidth = (imgWidth * viewHeight + (imgHeight >> 1)) / imgHeight;
            fitHeight = viewHeight;
          } else {
            fitWidth = viewWidth;
          }
          image.setBounds((viewWidth - fitWidth) / 2,
              (viewHeight - fitHeight) / 2,
              ((viewWidth - fitWidth) / 2) + fitWidth,
              ((viewHeight - fitHeight) / 2) + fitHeight);
          image.draw(canvas);
          break;

      }
      if (overlayEnabled && overlayColor != -1) {
        overlayPaint.setColor(overlayColor);
        // 204 of 255 is 80% opacity, replacing whatever alpha the overlay color has.
        overlayPaint.setAlpha(204);
        canvas.drawRect(0, 0, viewWidth, viewHeight, overlayPaint);
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Stored for onDraw; both stay 0 until the first layout, so nothing visible is drawn before
    // it.
    viewWidth = w;
    viewHeight = h;
  }


  public void setBackgroundOverlayColor(int color) {
    this.overlayColor = color;
  }

  public void setDensity(float density) {
    this.density = density;
  }

  @Override
  public void setImage(Drawable image) {
    this.image = image;
    invalidate();
  }

  public void setImageFlag(int imageFlag) {
    this.imageFlag = imageFlag;
  }

}
