/*
 * Draws the picture as a centred circle, optionally ringed by an inside and an outside border.
 * onDraw gets a bitmap from the drawable and shrinks the circle by one thickness per ring in use.
 * It then paints the bitmap through a scaled shader and strokes the rings outward from the
 * circle's edge.
 */
package com.lorvinia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.TCLibrary.R;

/**
 * 圆形头像：图片裁成圆形显示，可设内、外两圈边框(border_thickness、border_inside_color、border_outside_color)。
 */
public class RoundImageView extends ImageView {
	private int borderThickness = 0;
	private int insideColor = 0;
	private int outsideColor = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		// Missing attributes default to 0, and a colour of 0 means that ring is not drawn.
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			// With nothing to crop, the plain ImageView drawing runs; on the circular path,
			// super.onDraw is never called.
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(c);
		}
		int borders = (insideColor != 0 ? 1 : 0) + (outsideColor != 0 ? 1 : 0);
		// Example: a 200×100 view with thickness 4 and both colours set gives a radius of 50 - 2×4
		// = 42.
		float radius = Math.min(w, h) / 2f - borders * borderThickness;
		float cx = w / 2f;
		float cy = h / 2f;
		// 图片按短边缩放到圆内居中
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// A 300×400 bitmap at radius 42 scales by 84/300 = 0.28 to 84×112, and is shifted so its
		// centre sits on the circle's centre.
		float scale = radius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		if (borderThickness > 0) {
			borderPaint.setStrokeWidth(borderThickness);
			if (insideColor != 0) {
				borderPaint.setColor(insideColor);
				// A stroke straddles its path, so in the example the inside ring, centred at 44,
				// covers 42 to 46, and the outside ring, centred at 48, covers 46 to 50.
				canvas.drawCircle(cx, cy, radius + borderThickness / 2f, borderPaint);
			}
			if (outsideColor != 0) {
				borderPaint.setColor(outsideColor);
				canvas.drawCircle(cx, cy, radius + borderThickness * (insideColor != 0 ? 1.5f : 0.5f), borderPaint);
			}
		}
	}
}
