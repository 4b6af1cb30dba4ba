-- The README's example: uses the script-facing parts of the app through gg.
print("hello from demo.lua")
print("gg.threadTable[1].name = " .. gg.threadTable[1].name)

-- a switch panel in its own window; toggling a switch calls its func with the new state
gg.mainSwitch({
  {title = "自动拾取", isCheck = true, func = function(on) print("自动拾取", on) end},
  {title = "显示血量", func = function(on) print("显示血量", on) end},
})

-- views to show elsewhere: a switch list, a tab bar over a view, the thread list
local switches = gg.mainSwitchView({
  {title = "夜间模式", func = function(on) print("夜间模式", on) end},
})
local tabs = gg.mainTab({"常用", "全部"}, gg.mainSwitchView({{title = "静音", func = function(on) print("静音", on) end}}))
local threads = gg.threadList()
print("views:", switches ~= nil, tabs ~= nil, threads ~= nil)

-- a switch without a title is refused with a Lua error
print("switch without title:", pcall(gg.mainSwitch, {{func = print}}))

-- a floating rail window: each item's view fills the content area when selected
local rail = gg.mainRail({
  {title = "开关", view = switches},
  {title = "选项卡", view = tabs},
  {title = "线程", view = threads},
}, 1, 1)
rail:run(function() print("rail:run runs in the background") end)
rail:loading()
print("isLoading", isLoading)
