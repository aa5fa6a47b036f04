/*
 * Builds the in-game system menu as a scroll list inside a border and runs the action for the
 * entry chosen with key 5. layout must run after width and height are set, because the list is
 * inset three pixels on each side. handleKey moves the selection with keys 2 and 8. It dispatches
 * on the selected item's text by comparing it with the same Strings entries that layout added.
 * Save, load and the entry that sets halted first ask TextPanel.confirm. Only a successful load or
 * a confirmed halt returns true.
 */
package unnamed;

import game.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主菜单
public final class MainMenu extends Widget {

    // 列表
    private ScrollList menu = new ScrollList();

    // 创建主菜单
    public MainMenu() {
        super(Draw.loadImage("/m_system.png"));
    }
    
    // 布局
    public final void layout() {
        menu.posX = 3;
        menu.posY = 3;
        menu.width = this.width - 6;
        menu.height = this.height - 6;
        
        // 菜单项，选中时按文本分派
        menu.add(Strings.get(202), null);
        menu.add(Strings.get(69), null);
        menu.add(Strings.get(203), null);
        menu.add(Strings.get(143), null);
        menu.add(Strings.get(112), null);
        menu.add(Strings.get(204), null);
        
        addChild(menu);
    }
    
    public final void onShow() {
    }

    public final void onHide() {
    }

    public final void paint(Graphics g, int px, int py) {
        // Children are drawn before the border, so the border rings stay on top of the list.
        super.drawChildren(g, px, py);
        // The shared borderColors are used here, not an instance colors field, so this menu's
        // border never switches to the highlight set.
        FramedPanel.drawBorder(g, FramedPanel.borderColors, px, py, width, height);
    }

    public final boolean handleKey(int key, int heldKey) {

        switch(key) {
            case 50: // 数字键2
                menu.moveUp();
                break;
            case 56: // 数字键8
                menu.moveDown();
                break;
            case 53: { // 数字键5
                // 打开子菜单  
                String title = menu.getSelectedItem();
                // With no selected item, handling ends and false is returned.
                if (title == null)
                    break;

                if (title.equals(Strings.get(69))) { // 保存游戏
                    if (TextPanel.confirm(true) == true) {
                        // 地图未就绪时不能保存游戏
                        if (!GameWorld.instance.map.ready) {
                            new MessageBox(Strings.get(212), 2000L).show();
                        } else {
                            // 保存游戏
                            ResourceManager.saveGame(GameWorld.instance);
                            // A save is attempted only when the map reports ready; otherwise
                            // message 212 is shown instead.
                            new MessageBox(Strings.get(205), 2000L).show();
                        }
                    }
                } else if (title.equals(Strings.get(203))) { // 读取游戏
                    if (TextPanel.confirm(true) == true) {
                        // 加载游戏
                        GameData data = ResourceManager.loadGame();
                        if (data != null) {
                            // The loaded data is applied to the existing world, and then
                            // reloadPending is raised.
                            GameWorld.instance.restoreState(data);
                            GameWorld.instance.reloadPending = true;
                            return true;
                        } else {
                            // 读取游戏失败
                            new MessageBox(Strings.get(206), 2000L).show();
                        }
                    }
                } else if (title.equals(Strings.get(202))) { // 重新显示对话
                    // 不需要用户确认
                    EventData[] scripts = GameWorld.instance.triggers;
                    if (scripts == null || scripts.length == 0)
                        return false;
                    
                    for (int i = 0; i < scripts.length; i+=1) {
                        EventData script = scripts[i];
                        // Only type 1 triggers are replayed, each shown as its own MessageBox2 in
                        // array order.
                        if (script.type == 1) {
                            Character npc = GameWorld.instance.map.findCharacter(script.characterId);

                            // 名称未被覆盖时取角色名称
                            if ((script.overrides & 1)==0) {
                                // Override bit 1 keeps a name set by the script. Otherwise the
                                // name is refreshed from the character, or left blank when
                                // findCharacter finds none.
                                script.name = (npc == null)? "" : npc.displayName;
                            }
                            // 头像未被覆盖时取角色头像
                            if ((script.overrides & 2)==0) {
                                // Override bit 2 does the same for headId, which becomes -1 when
                                // no character is found.
                                if (npc != null)
                                    script.headId = npc.charIndex;
                                else
                                    script.headId = -1;
                            }
    
                            // The path is built from headId, so 3 loads /head_r3.png and -1 loads
                            // /head_r-1.png.
                            Image head = Draw.loadImage("/head_r" + script.headId + ".png");
    
                            // 信息
                            new MessageBox2(script.name, script.text, head, script.flags).show();
                        }
                    }
                } else if (title.equals(Strings.get(204))) {
                    if(TextPanel.confirm(true)){
                        GameWorld.instance.halted = true;
                        return true;
                    }
                } else if (title.equals(Strings.get(143))) {
                    SplashScreen.runVolumeSelect();
                } else if (title.equals(Strings.get(112))) { // 游戏帮助
                    String helpText = Draw.readText("/help2.dat");
                    TextScreen2 helpScreen = new TextScreen2(Strings.get(109), helpText);
                    // The help text is shown in a dialog that covers the whole screen, from 0,0 to
                    // the canvas width and height.
                    new Dialog(helpScreen, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight).show();
                }
                break;
            }
        }
        return false;
    }
}
