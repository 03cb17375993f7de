// Stand-in for ak.sh.ay musicwave's MusicWave: a View drawing a row of wave bars, shown while an audio message plays.
package ak.sh.ay.musicwave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MusicWave extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MusicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF25D366);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int bars = 12;
        float barWidth = getWidth() / (bars * 2f);
        for (int i = 0; i < bars; i++) {
            float height = getHeight() * (0.3f + 0.7f * Math.abs((float) Math.sin(i * 0.9)));
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() - height, left + barWidth, getHeight(), paint);
        }
    }
}
