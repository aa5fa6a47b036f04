/*
 * A framed panel with a 20-pixel tab strip on top and a body below it. The body shows the widget
 * given to the constructor until key 5 activates the selected tab. Keys 4 and 6 cycle the
 * selection, and the right soft key returns to the constructor's widget. Every tab, and the
 * constructor widget, is sized to the panel width and the height below the strip, and gets this
 * panel as its parent. Tabs are a fifth of the game width; paint lays them side by side when they
 * fit, otherwise it overlaps them from the right edge.
 */
package unnamed;

import game.MainCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 标签面板
public final class TabPanel extends Widget3 {
    // 图标  暂时未使用
    private Image icon = null;
    // 当前选中的标签   默认第一个
    private int selectedIndex = 0;
    // 标签之间的间隔
    private int tabStep = 0;
    
    // 标签列表
    private Vector tabs = new Vector();
    // 标签内容
    private Widget content = null;
    
    // 默认标签宽度
    private static int tabWidth = MainCanvas.gameWidth / 5;
    
    // 当前内容是否活跃
    private boolean contentActive = false;

    // 创建标签面板
    public TabPanel(Widget content, int x, int y, int w, int h) {
        this.posX = x;
        this.posY = y;
        this.width = w;
        this.height = h;

        Widget aTab = content;
        TabPanel mainTabPanel = this;

        // 在此处布局
        aTab.posY = 20;
        // The widget starts 20 pixels down, under the tab strip, so its height is the panel height
        // minus 20.
        aTab.width = mainTabPanel.width;
        aTab.height = mainTabPanel.height - aTab.posY;
        aTab.panel = mainTabPanel;
        // layout runs only after size and panel are assigned, so it can use them.
        aTab.layout();
        
        // 将内容添加到标签页中

        this.content = aTab;
        // 设置组件类型为 标签页   2
        this.type = 2;
    }

    // 添加标签页
    public final void addTab(Widget aTab) {
        if(aTab!=null){
            aTab.posY=20;
            aTab.width=this.width;
            aTab.height=this.height-aTab.posY;
            aTab.panel=this;
            aTab.layout();
            this.tabs.addElement(aTab);
            if(this.tabs.size()==1){
                this.tabStep=this.width;
            }else{
                // tabStep spreads the tabs so the last one ends at the right edge. With width 200,
                // tabWidth 40 and 6 tabs it is 160/5 = 32, which is below 40, so paint overlaps
                // them. A single tab gets the whole width, so it never overlaps.
                this.tabStep=(this.width-TabPanel.tabWidth)/(this.tabs.size()-1);
            }
        }
    }
    
    // 组件绘制算法
    public final void paint(Graphics g, int px, int py) {
        int paintY=py;
        int paintX=px;
        Graphics paintG=g;
        FramedPanel mainTabPanel=this;
        paintG.setColor(0x00B4A699);
        // The body background fills everything below the 20-pixel strip.
        paintG.fillRect(paintX, paintY+20, mainTabPanel.width, mainTabPanel.height-20);
        int wTemp = width;
        int selectedTabIndex = selectedIndex;
        int size;
        Widget aTab;
        TabPanel tabPanelMain=this;


        // 绘制标签
        if(tabPanelMain.tabs.size()!=0){
            size=tabPanelMain.tabs.size();
            // Tab i starts at px+width-(size-1-i)*tabStep-tabWidth, so the last tab ends flush
            // right. Unselected tabs are drawn right to left, and the selected tab is drawn last
            // so it lies on top.
            if(tabPanelMain.tabStep<TabPanel.tabWidth){ // 标签放不下时从右侧开始重叠排列
                for(int i=size-1;i>=0;i-=1){
                    if(selectedTabIndex!=i){
                        aTab=(Widget)tabPanelMain.tabs.elementAt(i);
                        TabPanel.drawTab(g, aTab, px+wTemp-(size-1-i)*tabPanelMain.tabStep-TabPanel.tabWidth, py, TabPanel.tabWidth, 20, false);
                    }
                }
                // 画选定的标签
                aTab=(Widget)tabPanelMain.tabs.elementAt(selectedTabIndex);
                TabPanel.drawTab(g, aTab, px+wTemp-(size-1-selectedTabIndex)*tabPanelMain.tabStep-TabPanel.tabWidth, py, TabPanel.tabWidth, 20, true);
            }else{
                // When the tabs fit, they are spaced by tabWidth from the left edge rather than by
                // tabStep.
                for(int i=0;i<size;i+=1){
                    aTab=(Widget)tabPanelMain.tabs.elementAt(i);
                    int tabX=px+i*TabPanel.tabWidth;
                    if(selectedTabIndex==i){
                        TabPanel.drawTab(g, aTab, tabX, py, TabPanel.tabWidth, 20, true);
                    }else{
                        TabPanel.drawTab(g, aTab, tabX, py, TabPanel.tabWidth, 20, false);
                    }
                }
            }
        }
        // 绘制标签内容
        if(contentActive){
            // contentActive decides which widget fills the body; either one is drawn at py+20,
            // below the strip.
            Widget aTab2=(Widget)tabs.elementAt(selectedIndex);
            aTab2.paint(g, px, py+20);
        }else{
            if(content!=null){
                content.paint(g, px, py+20);
            }
        }
    }
    
    // 绘制标签
    private static void drawTab(Graphics g, Widget tab, int x, int y, int w, int h, boolean active) {
        g.setColor(0x00787787);
        // Each tab gets a full dark background first. The active tab then adds a lighter face
        // inset 2 pixels from its left, top and right edges.
        g.fillRect(x, y, w, 20);
        
        if(tab!=null){
            if(active){
                int textHCenter=x+w/2; // 文本水平居中坐标
                g.setColor(0x00D5BA8F);
                g.fillRect(x+2, y+2, w-4, 18);// 画标签
                if(tab.icon!=null){ // 如果有图标，显示图标
                    // Icons are centred on y+10. Text is placed with its top at y+10 minus half
                    // the font height, which centres it vertically in the 20-pixel tab.
                    g.drawImage(tab.icon, textHCenter, y+10, Graphics.HCENTER|Graphics.VCENTER);
                }else{ // 没有图标时，显示文本
                    Sprite.drawOutlinedText(g, 
                            0, 0x00ffff00, tab.title, textHCenter, y+10-Draw.fontHeight/2, 
                            Graphics.TOP|Graphics.HCENTER);
                }
            }else{
                if(tab.icon!=null){
                    int textHCenter2=x+w/2; // 文本水平居中坐标
                    g.drawImage(tab.icon, textHCenter2, y+10, Graphics.HCENTER|Graphics.VCENTER);
                }else{
                    int textHCenter3=x+w/2;// 文本水平居中坐标
                    Sprite.drawOutlinedText(g, 
                            0, 0x00ffffff, tab.title, textHCenter3, y+10-Draw.fontHeight/2, 
                            Graphics.TOP|Graphics.HCENTER);
                }
            }
        }
      
        g.setColor(0x00053863);
        // A dark divider runs down the tab's rightmost column.
        g.drawLine(x+w-1, y, x+w-1, y+20);
        
        // 绘制右上角高光
        g.setColor(0x00ffffff);
        g.drawLine(x+w-7, y, x+w-3, y);
        g.drawLine(x+w-2, y+1, x+w-2, y+7);
        
    }
    
    // 处理按键
    public final boolean handleKey(int key, int heldKey) {
        if(tabs.size()==0){
            // This is checked before elementAt is called, because elementAt on an empty Vector
            // would throw.
            return true;
        }
        Widget aTempTab=(Widget)tabs.elementAt(selectedIndex);
        
        // 内容未激活时按右软键直接返回
        if((key==-7)&&!contentActive){
            // While the tabs are being browsed, the right soft key returns true; every other key
            // in this mode returns false.
            return true;
        }
        // 如果内容是活动状态  那么右键时，需要将激活设置为假
        if(contentActive){
            if((key==-7)){          
                // Leaving a tab hides it, shows the constructor widget again and clears
                // contentActive.
                aTempTab.onHide();
                content.onShow();
                contentActive = false;
                return false;
            }
            // While a tab is active, every other key is passed to it, and its result is returned.
            return aTempTab.handleKey(key, heldKey);
            
        } else {
            switch(key){
                case 52: // 上一个标签
                    // Adding size-1 before the modulo wraps left without going negative: with 3
                    // tabs, index 0 becomes (0+2)%3 = 2.
                    selectedIndex = (selectedIndex+tabs.size()-1) % tabs.size();
                    aTempTab = (Widget)tabs.elementAt(selectedIndex);
                    break;
                case 54: // 下一个标签
                    selectedIndex = (selectedIndex+1) % tabs.size();
                    aTempTab = (Widget)tabs.elementAt(selectedIndex);
                    break;
                case 53: // 激活当前标签
                    contentActive = true;
                    content.onHide();
                    aTempTab.onShow();
                    colors = FramedPanel.highlightColors;
                    break;
            }
            
            return false;
        }
    }
    
    // 标签页刷新
    public final void refresh() {
        super.refresh();
        content.onShow();
    }
}
