/* Viewer page of the signage portal stand-in (stubs/server/portal): loads the downloaded templates, CM set and
   schedules, then shows the first resource of the schedule full screen, and reports each 10 s it has played to
   the app (window.Android.insertContentsLog: content id, material id, start and end as ISO times in GMT). */
var ds = {ejs: {}};
function loadTemplates(templates) { ds.templates = templates; }
function loadEJS(path, source) { ds.ejs[path] = source; }
function loadCMSet(cmSet) { ds.cmSet = cmSet; }
function loadScheduleForPart(schedule) { ds.scheduleForPart = schedule; }
function loadSchedule(schedule) {
  ds.schedule = schedule;
  var content = schedule.contents[0];
  var resource = content && content.delivery_resources ? content.delivery_resources[0] : null;
  if (resource) {
    document.getElementById('screen').innerHTML = '<img class="slide" src="../resource_files/' + resource.file_info_id + '">';
    var start = new Date();
    setInterval(function () {
      var end = new Date();
      if (window.Android) {
        window.Android.insertContentsLog(String(content.id), String(resource.id), start.toISOString(), end.toISOString());
      }
      start = end;
    }, 10000);
  }
}
['templates', 'cm_set', 'schedule_for_part', 'schedule'].forEach(function (name) {
  var script = document.createElement('script');
  script.src = '../json/' + name + '.js';
  document.head.appendChild(script);
});
