/* Viewer page of the signage portal stand-in (stubs/server/portal): loads the downloaded templates, CM set and
   schedules, then shows the first resource of the schedule full screen. */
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
  }
}
['templates', 'cm_set', 'schedule_for_part', 'schedule'].forEach(function (name) {
  var script = document.createElement('script');
  script.src = '../json/' + name + '.js';
  document.head.appendChild(script);
});
