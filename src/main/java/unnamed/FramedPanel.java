/*
 * Abstract base for rectangular panels that draw nested coloured border rings, optional corner
 * images and a solid fill, and take one key per update. update polls the canvas for the pressed
 * and held keys, passes them to the subclass's handleKey, then clears input. paintFrame and
 * paintFill draw at the panel's own posX/posY with its width and height. Subclasses swap colors
 * between borderColors and highlightColors to change the frame. frameImage is static, so one
 * corner image is shared by every panel.
 */
package unnamed;

import game.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 带边框的面板
public abstract class FramedPanel extends Component {
    // 外部可使用的框架图像，如果要绘制边框的帧图像，在外部改变为所需图像
    public static Image frameImage = null;
    
    // 宽和高
    public int width = 0;
    public int height = 0;
  
    // 深度
    protected int depth = 1;
    
    // 默认边框颜色
    private static int defaultBorderColor = 0x00FFFDB0;
    // 默认填充颜色
    public static int defaultFillColor = 0x00D4B690;
    // 边框颜色
    public int borderColor = defaultBorderColor;
    // 填充颜色
    public int fillColor = defaultFillColor;
    
    // 多层边框的颜色
    public static final int[] borderColors = {0x00747383, 0x00747383, 0x0093919C};
    // 高亮边框颜色
    public static final int[] highlightColors = {
        0x00ffff00,
        0x00ffff00,
        0x00ffff00
    };
    // 当前正在使用的边框颜色
    public int[] colors = borderColors;

    // 创建一个方框面板
    public FramedPanel() {
        super(5);
    }

    // 处理按键，所有子类必须维护
    public abstract boolean handleKey(int key, int heldKey);
    
    // 在面板自身位置绘制边框
    protected final void paintFrame(Graphics g) {
        paintFramed(g, posX, posY, width, height);
    }
    
    // 用当前颜色绘制边框
    protected final void paintFramed(Graphics g, int px, int py, int w, int h) {
        FramedPanel.drawBorder(g, colors, px, py, w, h);
    }
    
    // 绘制边框，static方法可在外部直接调用，使用颜色集合的长度作为边框宽度
    public static void drawBorder(Graphics g, int[] colors, int x, int y, int w, int h) {
        // 绘制边框
        if(colors!=null){
            for (int i =0; i<colors.length;i+=1){
                g.setColor(colors[i]);
                // Ring i is inset by i pixels on each side: with w = h = 20 and three colours the
                // outlines are 19x19 at offset 0, 17x17 at 1 and 15x15 at 2.
                g.drawRect(x+i, y+i, w-i*2-1, h-2*(i+1)+1);
            }
        }
        
        // With no corner image, only the coloured rings are drawn.
        if(frameImage==null){
            return;
        }
        // 四个角使用同一张图像，按角旋转后绘制
        int imageWidth=frameImage.getWidth();
        int imageHeight=frameImage.getHeight();
        // 绘制左上角
        Draw.drawRegion(g, frameImage, 0, 0, imageWidth, imageHeight, 
                0, x, y, Graphics.TOP|Graphics.LEFT);
        // 绘制右上角（旋转90度）
        Draw.drawRegion(g, frameImage, 0, 0, imageWidth, imageHeight, 
                5, x+w, y, Graphics.TOP|Graphics.RIGHT);
        // 绘制右下角（旋转180度）
        Draw.drawRegion(g, frameImage, 0, 0, imageWidth, imageHeight, 
                3, x+w, y+h-1, Graphics.BOTTOM|Graphics.RIGHT);
        // 绘制左下角（旋转270度）
        Draw.drawRegion(g, frameImage, 0, 0, imageWidth, imageHeight, 
                6, x, y+h-1, Graphics.BOTTOM|Graphics.LEFT);
    }

    
    // 面板的填充区域
    protected final void paintFill(Graphics g) {
        g.setColor(fillColor);
        // The fill is one pixel narrower and shorter than the panel, so it stops before the
        // outermost border line, which sits at posX+width-1 and posY+height-1.
        g.fillRect(posX, posY, width - 1, height - 1);
    }
    
    // 处理面板输入信息
    public final boolean update() {
        int key = MainCanvas.pollKey(); // 从MainCanvas.pollKey()获取处理好的按键输入
        int heldKey = MainCanvas.getHeldKey();
        
        // 处理完成后需要清除
        boolean result=handleKey(key, heldKey);
        clearInput();
        return result;
    }
    
    // 获取深度
    public final int getDepth() {
        return depth;
    }
}
